package com.samsung.android.game.neteasesdk;

interface INeteaseSceneSdkListener {
    void systemCallBack(int resultId);
}
