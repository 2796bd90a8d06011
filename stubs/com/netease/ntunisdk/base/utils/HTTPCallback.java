package com.netease.ntunisdk.base.utils;

/**
 * Stand-in for the UniSDK framework's HTTP answer callback (host code that can't be had): gets
 * the answer's body, or null when no answer came, and the item's transParam.
 */
public interface HTTPCallback {
    boolean processResult(String response, String transParam);
}
