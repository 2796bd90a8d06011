package com.samsung.android.game.neteasesdk;

import com.samsung.android.game.neteasesdk.INeteaseSceneSdkListener;

interface INeteaseSceneSdkService {
    float getVersion();
    boolean initNeteaseSceneSdk();
    int transferGameInfo(String info);
    int transferThreadId(String info);
    boolean setNeteaseSceneSdkListener(INeteaseSceneSdkListener listener);
}
