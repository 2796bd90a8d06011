package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the UniSDK framework's channel base (host code that can't be had): the props,
 * features, config, login and order state that a channel reads and writes, and the callbacks by
 * which a channel reports back to the game. The framework creates a channel with the game's
 * Activity, hands it the channel config (handleConfig) and calls init, login and extendFunc.
 */
public abstract class SdkBase {

    private static final String TAG = "UniSDK Base";

    public interface OnOrderDoneListener {
        void orderDone(OrderInfo orderInfo);
    }

    public interface OnShareDoneListener {
        void shareDone(boolean success);
    }

    protected Context myCtx;

    private final Map<String, String> props = new HashMap<>();

    private final Map<String, Boolean> features = new HashMap<>();

    private OnOrderDoneListener orderDoneListener;

    private OnShareDoneListener shareDoneListener;

    public SdkBase(Context ctx) {
        this.myCtx = ctx;
    }

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    public abstract void init(OnFinishInitListener listener);

    public void login() {
    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public void logout() {
    }

    public void openManager() {
    }

    public void share(ShareInfo info) {
    }

    public void extendFunc(String msg) {
    }

    /**
     * A channel copies the keys it wants from its config with doConfigVal.
     */
    protected void doSepcialConfigVal(JSONObject cfg) {
    }

    protected String specialShareChannel(ShareInfo info) {
        return "";
    }

    /**
     * The framework hands a channel its config here.
     */
    public void handleConfig(JSONObject cfg) {
        doSepcialConfigVal(cfg);
    }

    protected void doConfigVal(JSONObject cfg, String key) {
        if (cfg != null && cfg.has(key)) {
            setPropStr(key, cfg.optString(key));
        }
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public String getPropStr(String key) {
        return getPropStr(key, null);
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setFeature(String feature, boolean enabled) {
        features.put(feature, enabled);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    protected void loginDone(int code) {
        UniSdkUtils.i(TAG, getChannel() + " loginDone: " + code);
    }

    public void setOrderDoneListener(OnOrderDoneListener listener) {
        orderDoneListener = listener;
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        UniSdkUtils.i(TAG, getChannel() + " checkOrderDone: " + orderInfo.getOrderStatus());
        if (orderDoneListener != null) {
            orderDoneListener.orderDone(orderInfo);
        }
    }

    public void setShareDoneListener(OnShareDoneListener listener) {
        shareDoneListener = listener;
    }

    public void shareDone(boolean success) {
        UniSdkUtils.i(TAG, getChannel() + " shareDone: " + success);
        if (shareDoneListener != null) {
            shareDoneListener.shareDone(success);
        }
    }

    protected void saveClientLog(String key, String log) {
        UniSdkUtils.i(TAG, "clientLog " + getChannel() + ": " + log);
    }

    public String getUdid() {
        return Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPlatform() {
        return "ad";
    }

    public String getSDKVersion(String channel) {
        return getChannel().equals(channel) ? getSDKVersion() : "";
    }

    /**
     * NGWebViewOpenURL opens URLString for the player; a plain ACTION_VIEW stands in for the
     * framework's web view.
     */
    public void ntExtendFunc(String json) {
        JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: " + e.getMessage());
            return;
        }
        if ("NGWebViewOpenURL".equals(params.optString("methodId"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.optString("URLString")));
            if (!(myCtx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            myCtx.startActivity(intent);
        }
    }
}
