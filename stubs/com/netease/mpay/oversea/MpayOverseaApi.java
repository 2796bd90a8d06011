package com.netease.mpay.oversea;

/**
 * Stand-in for the oversea sign-in SDK (outside code that can't be had): there is no sign-in
 * service on this machine, so the player's verification (openLVU) answers failed.
 */
public class MpayOverseaApi {

    public static final int ERR_NO_SERVICE = 1;

    public void openLVU(OnLVUCallback callback) {
        callback.onFailed(ERR_NO_SERVICE, "no sign-in service");
    }
}
