package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * Sends the player to the store page of an app that a share needs but that is not installed.
 */
class MarketJumper {

    private static final String TAG = "MarketJumper";

    static void onNoAppInstalledProcess(Activity activity, String appName, String pkg) {
        UniSdkUtils.i(TAG, appName + " is not installed, open the store page of " + pkg);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
    }
}
