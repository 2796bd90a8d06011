package com.samsung.android.game.neteasesdk;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the device's game service (a host that can't be had here): the binder that a
 * device would hand to GameServiceHelper for the intent
 * "com.samsung.android.game.neteasesdk.SceneSdkService". It takes the game info and thread id
 * JSON, answers 0 (-1 for text that is not JSON) and calls the listener back with the info's id.
 */
public class SceneSdkServiceStandIn extends INeteaseSceneSdkService.Stub {

    public static final float VERSION = 1.0f;

    public boolean initialized = false;

    private INeteaseSceneSdkListener listener;

    public String lastGameInfo;

    public String lastThreadId;

    @Override
    public float getVersion() {
        return VERSION;
    }

    @Override
    public boolean initNeteaseSceneSdk() {
        initialized = true;
        return true;
    }

    @Override
    public int transferGameInfo(String info) throws RemoteException {
        JSONObject json = parse(info);
        if (json == null) {
            return -1;
        }
        lastGameInfo = info;
        if (listener != null) {
            listener.systemCallBack(json.optInt("id"));
        }
        return 0;
    }

    @Override
    public int transferThreadId(String info) {
        if (parse(info) == null) {
            return -1;
        }
        lastThreadId = info;
        return 0;
    }

    @Override
    public boolean setNeteaseSceneSdkListener(INeteaseSceneSdkListener listener) {
        this.listener = listener;
        return true;
    }

    private static JSONObject parse(String info) {
        try {
            return new JSONObject(info);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
