package com.netease.ntunisdk.base.utils;

import android.content.Context;

/**
 * Stand-in for the UniSDK framework's resource lookup (host code that can't be had): a resource
 * id by name and type in the app's package.
 */
public class ResUtils {

    public static int getResId(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
