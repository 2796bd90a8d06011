package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * A share channel that sends several image or video paths to the app configured for the share
 * channel in share_compat_config.json (see PackageTable and MultiImagePathsHandler).
 */
public class SdkNGShareCompat extends SdkBase {

    private static final String TAG = "ngShareCompat";
    private static final String SDK_VERSION = "1.0.0";

    /** The request code of the share activity that MultiImagePathsHandler starts. */
    public static final int REQ_CODE_COPY = 0x5C01;

    private boolean mShareStarted = false;

    public SdkNGShareCompat(Context _ctx) {
        super(_ctx);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        setFeature("FEATURE_HAS_SHARE", true);
        PackageTable.init(myCtx);
        listener.finishInit(0);
    }

    @Override
    public void share(ShareInfo _info) {
        if (MultiImagePathsHandler.hasMultiImageOrVideoPaths(_info)) {
            new MultiImagePathsHandler(myCtx, _info, this).execute();
        } else {
            // Only several paths on a supported channel and type are shared here.
            UniSdkUtils.w(TAG, "share -> not a multi-path share: " + _info.getShareChannel());
            shareFinished(false);
        }
    }

    /**
     * The framework forwards the game Activity's onActivityResult here.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "handleOnActivityResult: " + requestCode + ", " + resultCode);
        if (REQ_CODE_COPY == requestCode && mShareStarted) {
            shareFinished(true);
        }
    }

    public void setmShareStarted(boolean shareStarted) {
        mShareStarted = shareStarted;
    }

    public void shareFinished(boolean success) {
        UniSdkUtils.i(TAG, "shareFinished: " + success);
        mShareStarted = false;
        shareDone(success);
    }

    @Override
    public String getChannel() {
        return "ngsharecompat";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }
}
