package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK framework's init callback (host code that can't be had).
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
