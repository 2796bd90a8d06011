package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK framework's manager (host code that can't be had): it holds the main
 * channel, the one the game logs in with, which the framework sets when it starts.
 */
public class SdkMgr {

    private static SdkBase sInst;

    public static SdkBase getInst() {
        return sInst;
    }

    public static void setInst(SdkBase inst) {
        sInst = inst;
    }
}
