/*
 * getPackageInfo succeeds for an installed package and throws NameNotFoundException otherwise, so
 * the catch yields false.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.pm.PackageManager;

class AppPackageUtil {

    static boolean hasPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
