package com.netease.ntunisdk;

import android.content.Context;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;

/**
 * The project's main channel (netease_global): players sign in through the oversea sign-in SDK,
 * held in mSdkInstance, where the pay channel's pay-limit check reads it by reflection. Only the
 * members that the parts here call are present.
 */
public class SdkNeteaseGlobal extends SdkBase {

    private static final String SDK_VERSION = "1.0.0";

    private MpayOverseaApi mSdkInstance = new MpayOverseaApi();

    public SdkNeteaseGlobal(Context _ctx) {
        super(_ctx);
    }

    @Override
    public String getChannel() {
        return "netease_global";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }
}
