package com.netease.ntunisdk.base;

import android.util.Log;

/**
 * Stand-in for the UniSDK framework's logger (host code that can't be had): only the members that
 * the project's files call, writing to android.util.Log.
 */
public class UniSdkUtils {

    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
