/*
 * Acts as an SDK channel whose login, logout and order check are stubs, and whose real work is
 * opening a signed web payment page when extendFunc receives a "unipay" message. The page is
 * opened directly, or first gated by startPayLimit, which POSTs player and goods details to a
 * pay-limit endpoint through HTTPQueue. That request's callback either runs the continuation that
 * opens the page, retries after openLVU, or records a status on the OrderInfo and calls
 * checkOrderDone, sometimes showing a tips dialog. Each pay-limit step is recorded through
 * saveClientLog as key/value JSON.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.OnLVUCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.base.view.Alerter;
import com.netease.ntunisdk.base.view.NtSdkStringClickableSpan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports itself as channel allysdk_global, and most lookups go to the shared SdkMgr instance
 * rather than to this object's own props.
 */
public class SdkUniWebPayExtend extends SdkBase {

    /**
     * Generic one-method callback that receives the finished value.
     */
    public interface Callback<T> {
        void onFinish(T data);
    }

    private static final String TAG = "uniWebPayExtend";
    private static final String SDK_VERSION = "1.2.3";

    /**
     * Last fallback page for unipay, used only when neither the message's url nor the URL config
     * prop is set.
     */
    private String baseURL = "https://webpay.example/payment/index.html";

    private SdkBase base = null;

    /**
     * Sets INNER_MODE_SECOND_CHANNEL and INNER_MODE_NO_PAY to 1 during construction, before init
     * is called.
     */
    public SdkUniWebPayExtend(Context _ctx) {
        super(_ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {

        // Turns on the share feature and reports init code 0 synchronously, without any network
        // work.
        setFeature("FEATURE_HAS_SHARE", true);

        UniSdkUtils.d(TAG, "init...");

        listener.finishInit(0);
    }

    @Override
    public void login() {
        // Stores fixed placeholder UIN and SESSION values and sets LOGIN_STAT to 1. It then
        // reports success at once, so getLoginUid and getLoginSession return these strings while
        // hasLogin is true.
        setPropStr("UIN", "SdkExtendUid");
        setPropStr("SESSION", "SdkExtendSession");

        setPropInt("LOGIN_STAT", 1);

        loginDone(0);

    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {

    }

    @Override
    protected void doSepcialConfigVal(JSONObject cfg) {

        // Copies URL (the unipay page fallback) and PAY_LIMIT (a value of 1 turns on the pay-limit
        // gate) from the channel config into props.
        doConfigVal(cfg, "URL");
        doConfigVal(cfg, "PAY_LIMIT");
    }

    /**
     * When not logged in, returns the literal "not_login" rather than an empty string, unlike
     * getLoginUid.
     */
    public String getLoginSession() {

        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void share(ShareInfo _info) {


    }

    public void upLoadUserInfo() {

    }


    /**
     * Handles a JSON message and acts only on methodId "unipay". Malformed JSON or any exception
     * thrown on this thread is caught by the outer catch and only printed.
     */
    @Override
    public void extendFunc(String msg) {
        String methodId;
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams = new JSONObject(msg);
            methodId = jsonParams.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);

            String channel = jsonParams.optString("channel");
            // An absent or empty channel is accepted. Otherwise it must match getChannel ignoring
            // case, so "ALLYSDK_GLOBAL" passes and "other" makes the call do nothing.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                //channel不同，不正常
                return;
            }

            if ("unipay".equals(methodId)) {
                // Page choice order: the message's url, then the URL prop, then baseURL.
                String url = jsonParams.optString("url");
                if (TextUtils.isEmpty(url)) {
                    url = getPropStr("URL");
                }
                final String finalUrl = TextUtils.isEmpty(url) ? this.baseURL : url;

                // Used only by the pay-limit request. A missing goodsCount gives "1", and an
                // unparsable one such as "abc" leaves the value at 1.
                int goodsCount = 1;

                final String secret = jsonParams.optString("secret");
                // Defaults to "1" when the key is absent, so the inline parameter is added to the
                // page URL unless the message sends an empty string.
                final String inline = jsonParams.optString("inline", "1");
                // Read from the manager, not from the message. It is appended to the page URL only
                // when it is non-empty.
                final String account_region = SdkMgr.getInst().getPropStr("PLAYER_REGION", "");
                UniSdkUtils.d(TAG, "account_region:" + account_region);

                final String gameId = jsonParams.optString("gameId");
                jsonParams.optString("region");
                final String roleId = jsonParams.optString("roleId");
                final String serverId = jsonParams.optString("serverId");
                final String platform = jsonParams.optString("platform");
                final String goodsId = jsonParams.optString("goodsId");
                String goodsCountStr = jsonParams.optString("goodsCount", "1");
                final String accountId = jsonParams.optString("accountId");
                // Captured once here, so the page opened after a pay-limit check or an openLVU
                // retry carries this arrival time, not the time of opening.
                final String ts = String.valueOf(System.currentTimeMillis());
                final String appChannel = jsonParams.optString("appChannel");
                String payChannel = jsonParams.optString("payChannel");
                // An optional object whose entries are merged into the signed data in openUniPay.
                final JSONObject otherParam = jsonParams.optJSONObject("otherParam"); //{"":"", ...}

                try {
                    goodsCount = Integer.parseInt(goodsCountStr);
                } catch (Exception e) {
                    // DO NOTHING
                }
                // Parses the message a second time only to log it without the secret.
                JSONObject logParams = new JSONObject(msg);
                logParams.remove("secret");
                UniSdkUtils.d(TAG, "unipay data:" + logParams);
                UniSdkUtils.d(TAG, "ts:" + ts);

                // The gate is on if either the manager's UNISDK_PAY_LIMIT_ENABLE or this channel's
                // PAY_LIMIT equals 1.
                boolean payLimitEnable = SdkMgr.getInst().getPropInt("UNISDK_PAY_LIMIT_ENABLE", 0) == 1 ||
                        getPropInt("PAY_LIMIT", 0) == 1;
                UniSdkUtils.d(TAG, "payLimitEnable:" + payLimitEnable);
                if (payLimitEnable) {
                    // The OrderInfo, built from goodsId alone, carries the pay-limit status to
                    // checkOrderDone. The Runnable opens the page only when the endpoint answers
                    // code 200, and it rethrows JSONException unchecked because Runnable.run
                    // cannot declare it.
                    startPayLimit(new OrderInfo(goodsId), roleId, serverId, platform, goodsId, goodsCount, accountId, appChannel, payChannel, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                openUniPay(secret, inline, account_region, finalUrl, gameId, roleId, serverId, platform, goodsId, accountId, ts, appChannel, otherParam);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } else {
                    openUniPay(secret, inline, account_region, finalUrl, gameId, roleId, serverId, platform, goodsId, accountId, ts, appChannel, otherParam);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each failed precondition (no URL, no uid, JSON build error) sets order status 6, calls
     * checkOrderDone, logs pay_limit_done and returns without sending a request. The nextTask
     * Runnable runs only from the success branch of the response.
     */
    private void startPayLimit(final OrderInfo orderInfo, final String roleId, final String serverId, final String platform, final String goodsId, final int goodsCount,
                               final String accountId, String appChannelParam, String payChannelParam, final Runnable nextTask) {
        SdkBase mSdkIn = (SdkBase) SdkMgr.getInst();
        // PAY_LIMIT_GAMEID wins, and JF_GAMEID is the fallback. An empty result is still sent.
        String gameid = mSdkIn.getPropStr("PAY_LIMIT_GAMEID", "");
        if (TextUtils.isEmpty(gameid)) {
            gameid = mSdkIn.getPropStr("JF_GAMEID");
        }

        UniSdkUtils.i(TAG, "JfGas createOrder");
        saveClientLog("step", "pay_limit_start", "res_code", "200", "unisdk_code", "0", "raw_code", "0", "raw_msg", "");
        // An empty payChannel from the message becomes "allysdk_global".
        String payChannel = TextUtils.isEmpty(payChannelParam) ? "allysdk_global" : payChannelParam;
        if (TextUtils.isEmpty(payChannel)) {
            UniSdkUtils.i(TAG, "payChannel empty");
            orderInfo.setOrderStatus(6);
            checkOrderDone(orderInfo);
            saveClientLog("step", "pay_limit_start", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "payChannel empty");
            return;
        }

        // The explicit UNISDK_PAY_LIMIT_URL wins. Otherwise pay_limit_v2 is appended to
        // UNISDK_JF_GAS3_URL, adding a slash only when one is missing: "a/b" and "a/b/" both
        // become "a/b/pay_limit_v2".
        String url = SdkMgr.getInst().getPropStr("UNISDK_PAY_LIMIT_URL");
        if (TextUtils.isEmpty(url)) {
            String tmp = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
            if (!TextUtils.isEmpty(tmp)) {
                StringBuilder sb = new StringBuilder(tmp);
                if (tmp.endsWith("/")) {
                    sb.append("pay_limit_v2");
                } else {
                    sb.append("/pay_limit_v2");
                }
                url = sb.toString();
            }
        }
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.e(TAG, "ConstProp.UNISDK_PAY_LIMIT_URL is empty");
            orderInfo.setOrderStatus(6);
            checkOrderDone(orderInfo);
            saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "UNISDK_PAY_LIMIT_URL empty");
            return;
        }
        int hostId = 0;
        // A numeric serverId such as "12" gives hostid 12. A non-numeric or empty one such as "s1"
        // falls back to USERINFO_HOSTID, or to 0.
        try {
            hostId = Integer.parseInt(serverId);
        } catch (Exception e) {
            hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
        }
        String sdkuid;
        // The message's accountId wins. Otherwise the manager's UIN is used, and GAS3_UID replaces
        // it when UIN is empty or "0".
        if (TextUtils.isEmpty(accountId)) {
            sdkuid = mSdkIn.getPropStr("UIN");
            if (TextUtils.isEmpty(sdkuid) || "0".equals(sdkuid)) {
                sdkuid = mSdkIn.getPropStr("GAS3_UID");
            }
        } else {
            sdkuid = accountId;
        }
        if (TextUtils.isEmpty(sdkuid)) {
            UniSdkUtils.e(TAG, "uid is empty");
            orderInfo.setOrderStatus(6);
            checkOrderDone(orderInfo);
            saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "uid empty");
            return;
        }
        // Sent as -1 when USERINFO_AID is not set.
        int aid = mSdkIn.getPropInt("USERINFO_AID", -1);

        // Body layout: channel, version, aid, roleid and udid at top level, with host, user and
        // goods details nested under oversea_aas_json. app_channel appears at both levels.
        JSONObject jsonObject = new JSONObject();
        String appchannel = null;
        try {
            jsonObject.put("gameid", gameid);
            jsonObject.put("pay_channel", payChannel);
            if (TextUtils.isEmpty(appChannelParam)) {
                appchannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
            } else {
                appchannel = appChannelParam;
            }
            UniSdkUtils.i(TAG, "appchannel:" + appchannel);
            jsonObject.put("app_channel", appchannel);
            jsonObject.put("sdk_version", mSdkIn.getSDKVersion(mSdkIn.getChannel()));
            jsonObject.put("aid", aid);
            jsonObject.put("roleid", roleId);
            jsonObject.put("udid", mSdkIn.getUdid());
            JSONObject jsonForUs = new JSONObject();
            jsonForUs.put("hostid", hostId);
            jsonForUs.put("login_channel", SdkMgr.getInst().getChannel());
            jsonForUs.put("sdkuid", sdkuid);
            jsonForUs.put("userip", getPropStr("LOCAL_IP", "127.0.0.1"));
            jsonForUs.put("goodsid", goodsId);
            // An empty platform from the message falls back to the manager's platform.
            jsonForUs.put("platform", TextUtils.isEmpty(platform) ? SdkMgr.getInst().getPlatform() : platform);
            jsonForUs.put("goodscount", goodsCount);
            jsonForUs.put("aas_hostid_region", SdkMgr.getInst().getPropStr("AAS_HOSTID_REGION"));
            jsonForUs.put("aas_language", SdkMgr.getInst().getPropStr("AAS_LANGUAGE"));
            jsonForUs.put("open_aas_area", SdkMgr.getInst().getPropStr("OPEN_AAS_AREA"));
            jsonForUs.put("app_channel", appchannel);
            jsonObject.put("oversea_aas_json", jsonForUs);
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "json is error");
            orderInfo.setOrderStatus(6);
            checkOrderDone(orderInfo);
            saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "json error");
            return;
        }
        UniSdkUtils.d(TAG, String.format("/pay_limit_v2 url=%s, body=%s", url, jsonObject.toString()));
        // A single synchronous attempt with no retries. transParam is handed back to the callback
        // as tp.
        HTTPQueue.QueueItem qitem = HTTPQueue.NewQueueItem();
        qitem.method = "POST";
        qitem.url = url;
        qitem.bSync = true;
        qitem.leftRetry = 0;
        qitem.setBody(jsonObject.toString());
        qitem.transParam = "UNISDK_CREATEORDER_URL";
        // Final copies let the openLVU retry reuse the already resolved channels, so APP_CHANNEL
        // and the allysdk_global default are not looked up again.
        final String finalAppChannel = appchannel;
        final String finalPayChannel = payChannel;
        qitem.callback = new HTTPCallback() {
            // Every path through this callback returns false. Order outcome is reported only
            // through the OrderInfo status and checkOrderDone.
            @Override
            public boolean processResult(String response, String tp) {
                UniSdkUtils.d(TAG, "/pay_limit_v2 result=" + response);

                // An empty or null body ends the order with status 6 before any parsing.
                if (TextUtils.isEmpty(response)) {
                    UniSdkUtils.e(TAG, "/pay_limit_v2 no response");
                    orderInfo.setOrderStatus(6);
                    checkOrderDone(orderInfo);
                    saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "6", "raw_code", "6", "raw_msg", "pay_limit_v2 no response");
                    return false;
                }

                // Logged with code 0 for any non-empty body before parsing, so this log entry does
                // not reflect the server's code field.
                saveClientLog("step", "pay_limit_done", "res_code", "200", "unisdk_code", "0", "raw_code", "0", "raw_msg", response);

                try {
                    JSONObject response_json = new JSONObject(response);
                    // optInt yields 0 for a missing code. For example, {"status":"x"} reaches the
                    // dialog path with a null message, so no dialog appears and the order ends
                    // with status 3.
                    int code = response_json.optInt("code");
                    int subcode = response_json.optInt("subcode");
                    String status = response_json.optString("status");
                    // Stored before branching, so every later checkOrderDone call sees the
                    // server's code, subcode, status and rule.
                    orderInfo.setJfCode(code);
                    orderInfo.setJfSubCode(subcode);
                    orderInfo.setJfMessage(status);
                    String message = null;
                    String aasFFRule = null;
                    JSONObject res_data_json = response_json.optJSONObject("data");
                    if (res_data_json != null) {
                        message = res_data_json.optString("message");
                        aasFFRule = res_data_json.optString("aas_ff_rule");
                        orderInfo.setJfAasFfRule(aasFFRule);
                    }
                    // Only this branch opens the page. It leaves the order status unchanged and
                    // does not call checkOrderDone.
                    if (200 == code) {
                        // ok
                        if (nextTask != null) {
                            nextTask.run();
                        }
                        return false;
                    } else if (460 == code && 13 == subcode) {
                        if ("netease_global".equals(SdkMgr.getInst().getChannel())) {
                            if (SdkMgr.getInst() instanceof SdkNeteaseGlobal) {
                                // 反射获取
                                SdkNeteaseGlobal sdkIn = (SdkNeteaseGlobal) SdkMgr.getInst();
                                try {
                                    // Reads the private mSdkInstance field because
                                    // SdkNeteaseGlobal exposes no accessor for the MpayOverseaApi
                                    // in this code.
                                    Field mSdkInstance = SdkNeteaseGlobal.class.getDeclaredField("mSdkInstance");
                                    mSdkInstance.setAccessible(true);
                                    MpayOverseaApi mSdkInstanceValue = (MpayOverseaApi) mSdkInstance.get(sdkIn);
                                    mSdkInstanceValue.openLVU(new OnLVUCallback() {
                                        @Override
                                        public void onFailed(int i, String s) {
                                            orderInfo.setOrderStatus(3);
                                            checkOrderDone(orderInfo);
                                        }

                                        @Override
                                        public void onSuccess(String s, String s1) {
                                            startPayLimit(orderInfo, roleId, serverId, platform, goodsId, goodsCount, accountId, finalAppChannel, finalPayChannel, nextTask);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                orderInfo.setOrderStatus(3);
                                checkOrderDone(orderInfo);
                                return false;
                            }
                        } else {
                            orderInfo.setOrderStatus(3);
                            checkOrderDone(orderInfo);
                            return false;
                        }
                        return false;
                    }

                    // show dialog
                    showPayLimitTips(message, aasFFRule, nextTask);
                    orderInfo.setOrderStatus(3);
                    checkOrderDone(orderInfo);

                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "/pay_limit_v2 fail:" + e.getMessage());
                    // An unparsable body ends the order with status 6.
                    orderInfo.setOrderStatus(6);
                    checkOrderDone(orderInfo);
                }
                UniSdkUtils.e(TAG, "/pay_limit_v2 fail");

                return false;
            }
        };

        // With a JF_LOG_KEY set, the request carries X-Client-Sign, an HMAC-SHA256 over
        // Crypto.getSignSrc of method, URL and body. If signing throws, the headers map is still
        // attached, only without that entry.
        String clientKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(clientKey)) {
            Map headers = new HashMap();
            try {
                String xClientSign = Crypto.hmacSHA256Signature(clientKey,
                        Crypto.getSignSrc(qitem.method, url, jsonObject.toString()));
                headers.put("X-Client-Sign", xClientSign);
            } catch (Exception ex) {
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + ex.getMessage());
            }
            qitem.setHeaders(headers);
        } else {
            UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
        }

        // Queues the request on the "UniSDK" queue. The result arrives in processResult above.
        HTTPQueue.getInstance("UniSDK").addItem(qitem);
    }

    /**
     * Does nothing when message is empty or myCtx is null, and otherwise requires myCtx to be an
     * Activity. On the UI thread it first tries the manager's private showAASDialog through
     * reflection. Only when that returns false or throws does it build a fallback Alerter dialog.
     */
    public void showPayLimitTips(String message, String aasFFRule, Runnable nextTask) {
        if (!TextUtils.isEmpty(message) && myCtx != null) {
            Activity a = (Activity) myCtx;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isDisplay = false;
                    if (SdkMgr.getInst() instanceof SdkBase) {
                        SdkBase inst = (SdkBase) SdkMgr.getInst();
                        Method m = null;
                        try {
                            // Any reflection or invocation failure is swallowed and leaves
                            // isDisplay false, which selects the fallback dialog.
                            m = SdkBase.class.getDeclaredMethod("showAASDialog", String.class, String.class);
                            m.setAccessible(true);
                            isDisplay = (boolean) m.invoke(inst, message, aasFFRule);
                        } catch (Exception e) {
                            // DO NOTHING
                        }
                    }
                    if (!isDisplay) {
                        // Titles and button labels come from string resources looked up by name,
                        // so those resource names must exist in the app.
                        String title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
                        String confirm = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));

                        final Alerter alerter = new Alerter(myCtx);
                        alerter.showDialog(title, message, confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, new NtSdkStringClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                alerter.dismiss();
                                // Only a clicked span whose action is "ff_rules" opens a second
                                // dialog, and only when the rule text is non-empty. Any other
                                // click just closes the first dialog.
                                if ("ff_rules".equals(getAction())) {
                                    if (!TextUtils.isEmpty(aasFFRule)) {
                                        String title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_info", "string"));
                                        Alerter alerter = new Alerter(myCtx);
                                        alerter.showDialog(title, aasFFRule, confirm, null, null);
                                    }
                                }

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds the data object, Base64-encodes it with NO_WRAP, signs the encoded string with
     * secret, then has the manager open the resulting URL in a web view.
     */
    private void openUniPay(String secret, String inline, String account_region, String url, String gameId, String roleId, String serverId, String platform, String goodsId, String accountId, String ts, String appChannel, JSONObject otherParam) throws JSONException {
        String sign = "";
        String params = "";
        String encodedGameId = "";
        JSONObject dataJson = new JSONObject();
        dataJson.put("serverId", serverId);
        dataJson.put("roleId", roleId);
        dataJson.put("accountId", accountId);
        dataJson.put("platform", platform);
        dataJson.put("goodsId", goodsId);
        dataJson.put("ts", ts);
        dataJson.put("appChannel", appChannel);
        // Values are copied with optString, so a number 5 becomes "5". Keys equal to the standard
        // fields overwrite them, e.g. {"roleId":"r2"} replaces roleId.
        if (otherParam != null) {
            Iterator<String> iterator = otherParam.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = otherParam.optString(key);
                UniSdkUtils.d(TAG, "key: " + key + ",value:" + value);

                dataJson.put(key, value);
            }
        }

        //data
        try {
            // NO_WRAP keeps newlines out of the query. If an exception occurs here, values not yet
            // assigned stay as empty strings and the URL is still built and opened.
            params = new String(Base64.encode(dataJson.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            sign = Crypto.hmacSHA256Signature(secret, params);
            encodedGameId = new String(Base64.encode(gameId.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception ex) {
            UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + ex.getMessage());
        }
        // The sign covers only the base64 params string; gameid, inline and account_region are
        // appended outside it. The base64 values are URL-encoded, so gameId "g1" becomes gameid=ZzE%3D.
        String resultUrl = url + "?gameid=" + Uri.encode(encodedGameId) + "&params=" + Uri.encode(params) + "&sign=" + sign;
        // inline and account_region are appended as given, without Uri.encode.
        if (!TextUtils.isEmpty(inline)) {
            resultUrl =  resultUrl + "&inline=" + inline;
        }

        if (!TextUtils.isEmpty(account_region)) {
            resultUrl =  resultUrl + "&account_region=" + account_region;
        }
        UniSdkUtils.d(TAG, "resultUrl:" + resultUrl);
        JSONObject json = new JSONObject();
        // Hands the URL to the manager's ntExtendFunc as an NGWebViewOpenURL request, not to a
        // local view.
        json.put("methodId", "NGWebViewOpenURL");
        json.put("scriptVersion", "1.0.1");
        json.put("URLString", resultUrl);
        json.put("navigationBarVisible", "1"); //title不隐藏
        SdkMgr.getInst().ntExtendFunc(json.toString());
    }

    @Override
    public String getChannel() {
        // Also the value that extendFunc compares against a message's channel field and that
        // specialShareChannel returns.
        return "allysdk_global";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    /**
     * Maps share channel 308 to this channel's name. Any other value returns an empty string.
     */
    @Override
    protected String specialShareChannel(ShareInfo _info) {
        String channel = "";
        switch (_info.getShareChannel()) {

        case 308:
            channel = getChannel();
            break;
        }

        return channel;
    }

    /**
     * Pairs the arguments as key, value, key, value. A trailing odd key is dropped: five arguments
     * give two entries. putOpt omits a pair whose key or value is null.
     */
    private void saveClientLog(String... kvs) {
        JSONObject json = new JSONObject();
        try {
            if (kvs != null && 1 < kvs.length) {
                for (int i = 0; i < kvs.length - 1; i += 2) {
                    json.putOpt(kvs[i], kvs[i + 1]);
                }
            }

            // Passes a null first argument and the JSON string to the base logger. Any Throwable
            // is reduced to a warning, so logging never interrupts the pay flow.
            super.saveClientLog(null, json.toString());
        } catch (Throwable t) {
            UniSdkUtils.w(TAG, t.getMessage());
        }
    }
}
