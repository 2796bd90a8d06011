package com.netease.mpay.oversea;

/**
 * Stand-in for the oversea sign-in SDK's verification callback (outside code that can't be had).
 */
public interface OnLVUCallback {
    void onFailed(int code, String msg);

    void onSuccess(String token, String extra);
}
