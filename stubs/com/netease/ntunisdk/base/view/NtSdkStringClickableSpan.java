package com.netease.ntunisdk.base.view;

import android.text.style.ClickableSpan;

/**
 * Stand-in for the UniSDK framework's link span (host code that can't be had): Alerter hands it
 * the action of the link the player clicked (the link's href) before calling onClick.
 */
public abstract class NtSdkStringClickableSpan extends ClickableSpan {

    private String action;

    public String getAction() {
        return action;
    }

    void setAction(String action) {
        this.action = action;
    }
}
