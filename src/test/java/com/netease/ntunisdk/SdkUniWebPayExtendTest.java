/*
 * Robolectric tests of the web pay extension: init and login values, config handling, the pay page
 * URL that unipay builds, the pay-limit check against a local HTTP server, the refusal dialogs and
 * the share channel mapping. setUp gives main the server URL and key and makes it SdkMgr's
 * instance. Each unipay call goes through extendFunc, and the test reads back the page the
 * activity was asked to open. Refused or failed orders reach the done list through the listener,
 * so its size and statuses show which outcome each call had.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.TextView;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.utils.Crypto;

import com.sun.net.httpserver.HttpServer;

import gameserver.PayLimitServerStandIn;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkUniWebPayExtendTest {

    /**
     * The same text is given to the server and set as JF_LOG_KEY on the channel objects.
     */
    private static final String KEY = "client-key";
    /**
     * Order fields reused by most tests. r1 is the role the server answers for, accountId is sent
     * as sdkuid, and secret is the key that signs params.
     */
    private static final String ORDER = "\"roleId\":\"r1\",\"accountId\":\"a1\",\"secret\":\"s3\"";

    /**
     * setup drives the activity through create, start and resume, so the activities it starts are
     * recorded by its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SdkNeteaseGlobal main = new SdkNeteaseGlobal(activity);
    private final SdkUniWebPayExtend pay = new SdkUniWebPayExtend(activity);
    /**
     * Collects, in order, every order the pay object finishes.
     */
    private final List<OrderInfo> done = new ArrayList<>();
    private PayLimitServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new PayLimitServerStandIn(KEY);
        main.setPropStr("UNISDK_PAY_LIMIT_URL", server.url());
        main.setPropStr("JF_LOG_KEY", KEY);
        SdkMgr.setInst(main);
        pay.setOrderDoneListener(done::add);
    }

    @After
    public void tearDown() {
        // Stops the local server so that the next test starts with a new one.
        server.stop();
    }

    /** Sends unipay with the given fields; the URL the player is sent to, or null. */
    private String unipay(String fields) {
        // The fields are spliced into one JSON object after methodId unipay, so callers pass
        // comma-joined key-value text without braces.
        pay.extendFunc("{\"methodId\":\"unipay\"," + fields + "}");
        // getNextStartedActivity also removes the intent, so each call sees only the page this
        // unipay opened; null means no page opened.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened == null ? null : opened.getDataString();
    }

    /** The query as the pay page reads it, decoded ('+' gives a space). */
    private static Map<String, String> query(String url) {
        Uri uri = Uri.parse(url);
        Map<String, String> q = new HashMap<>();
        // For a repeated name, getQueryParameter keeps only the first value.
        for (String name : uri.getQueryParameterNames()) {
            q.put(name, uri.getQueryParameter(name));
        }
        return q;
    }

    private JSONObject sentOrder() throws Exception {
        // Parses the last request body the server received and returns the order object inside it.
        return new JSONObject(server.lastBody).getJSONObject("oversea_aas_json");
    }

    @Test
    public void initLoginConfigAndUnipay() throws Exception {
        // A one-slot array lets the lambda store the init code; -1 would show that the callback
        // never ran.
        int[] init = {-1};
        pay.init(code -> init[0] = code);
        assertEquals(0, init[0]);
        // Before login the uid is empty and the session is not_login; login fills both with fixed
        // values.
        assertEquals("", pay.getLoginUid());
        assertEquals("not_login", pay.getLoginSession());
        pay.login();
        assertEquals("SdkExtendUid", pay.getLoginUid());
        assertEquals("SdkExtendSession", pay.getLoginSession());

        // PAY_LIMIT 0 turns the limit check off, so the unipay below never calls the server; URL
        // replaces the built-in pay page.
        pay.handleConfig(new JSONObject("{\"URL\":\"https://pay.example/cfg\",\"PAY_LIMIT\":0}"));
        main.setPropStr("PLAYER_REGION", "eu");
        // otherParam overrides top-level fields: goodsId becomes gem, and its number n arrives as
        // the text "2".
        String url = unipay(ORDER + ",\"gameId\":\"g1\",\"goodsId\":\"gold\",\"otherParam\":{\"goodsId\":\"gem\",\"n\":2,\"note\":\"~~~~~~\"}");
        // The URL starts with the config URL, followed by gameid and then params.
        assertTrue(url, url.startsWith("https://pay.example/cfg?gameid=ZzE%3D&params="));
        Map<String, String> q = query(url);
        // The Base64 params still hold a '+' after query decoding, which is only possible if the
        // page URL carried it percent-encoded.
        assertTrue(q.get("params"), q.get("params").contains("+"));
        JSONObject data = new JSONObject(new String(Base64.decode(q.get("params"), Base64.DEFAULT), "utf-8"));
        assertEquals("r1", data.get("roleId"));
        assertEquals("gem", data.get("goodsId"));
        assertEquals("2", data.get("n"));
        // sign is the HMAC-SHA256 of the params text, keyed with the order's secret.
        assertEquals(Crypto.hmacSHA256Signature("s3", q.get("params")), q.get("sign"));
        // inline defaults to 1, and account_region takes PLAYER_REGION.
        assertEquals("1", q.get("inline"));
        assertEquals("eu", q.get("account_region"));
        // An empty inline drops the key from the query instead of sending it empty.
        assertFalse(query(unipay(ORDER + ",\"inline\":\"\"")).containsKey("inline"));
        assertNull(server.lastBody);
    }

    @Test
    public void payLimitPassesOrRefuses() throws Exception {
        // PAY_LIMIT given as the text "1" turns the check on, just as the number does.
        pay.handleConfig(new JSONObject("{\"PAY_LIMIT\":\"1\"}"));
        // answer takes the role, a code, a second code, the message and the rule text that the
        // server returns for that role.
        server.answer("r1", 200, 0, null, null);
        // A check that passes still opens a signed page and finishes no order.
        assertTrue(unipay(ORDER + ",\"serverId\":\"1024\"").contains("&sign="));
        assertTrue(done.isEmpty());
        // The request sends accountId as sdkuid and the text serverId 1024 as the number hostid.
        assertEquals("a1", sentOrder().get("sdkuid"));
        assertEquals(1024, sentOrder().get("hostid"));

        // Code 461 refuses the order: no page opens, the order finishes with status 3 and keeps
        // the code and rule text, and the message appears in a Tips dialog.
        server.answer("r1", 461, 0, "Limit reached", "Rule text");
        assertNull(unipay(ORDER));
        assertEquals(3, done.get(0).getOrderStatus());
        assertEquals(461, done.get(0).getJfCode());
        assertEquals("Rule text", done.get(0).getJfAasFfRule());
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(tips).getTitle().toString());
        assertEquals("Limit reached", shadowOf(tips).getMessage().toString());
    }

    @Test
    public void channelMismatchAndUrlPrecedence() throws Exception {
        // Without any config, an order for another channel opens nothing, while ALLYSDK_GLOBAL
        // gets the built-in page.
        assertNull(unipay(ORDER + ",\"channel\":\"other\""));
        assertTrue(unipay(ORDER + ",\"channel\":\"ALLYSDK_GLOBAL\"").startsWith("https://webpay.example/payment/index.html?"));
        // Page URL precedence: the order's url beats the config URL, which beats the built-in one.
        pay.handleConfig(new JSONObject("{\"URL\":\"https://pay.example/cfg\"}"));
        assertTrue(unipay(ORDER).startsWith("https://pay.example/cfg?"));
        assertTrue(unipay(ORDER + ",\"url\":\"https://pay.example/msg\"").startsWith("https://pay.example/msg?"));
    }

    @Test
    public void payLimitFailures() throws Exception {
        pay.handleConfig(new JSONObject("{\"PAY_LIMIT\":1}"));
        server.answer("r1", 200, 0, null, null);
        // A goodsCount that is not a number is sent as 1.
        unipay(ORDER + ",\"goodsCount\":\"abc\"");
        assertEquals(1, sentOrder().get("goodscount"));

        assertNull(unipay("\"roleId\":\"r1\""));                   // no uid
        assertNull(unipay(ORDER.replace("r1", "r2")));             // no answer for r2
        // Port 0 picks a free loopback port. This page answers 200 with an HTML body, so the check
        // meets an answer that does not parse as JSON.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        page.start();
        // The pay-limit URL is changed on main, the object setUp made the instance.
        main.setPropStr("UNISDK_PAY_LIMIT_URL", "http://127.0.0.1:" + page.getAddress().getPort() + "/pay_limit_v2");
        assertNull(unipay(ORDER));                                 // an answer that is not JSON
        page.stop(0);
        main.setPropStr("UNISDK_PAY_LIMIT_URL", "");
        assertNull(unipay(ORDER));                                 // no URL
        // The passing goodsCount order is not in done. The four failures of the check itself each
        // finish with status 6, unlike the status 3 of a refusal.
        assertEquals(4, done.size());
        for (OrderInfo order : done) {
            assertEquals(6, order.getOrderStatus());
        }
    }

    @Test
    public void verificationOn460And13() throws Exception {
        pay.handleConfig(new JSONObject("{\"PAY_LIMIT\":1}"));
        // The 460 answer with second code 13 is tried once with main and once with pay as SdkMgr's
        // instance; both refuse the order with status 3.
        server.answer("r1", 460, 13, null, null);
        assertNull(unipay(ORDER));                                 // netease_global: verification fails
        // pay gets the same URL and key as main before it becomes the instance, so the second call
        // still reaches the local server.
        pay.setPropStr("UNISDK_PAY_LIMIT_URL", server.url());
        pay.setPropStr("JF_LOG_KEY", KEY);
        SdkMgr.setInst(pay);
        assertNull(unipay(ORDER));                                 // another main channel
        assertEquals(2, done.size());
        assertEquals(3, done.get(0).getOrderStatus());
        assertEquals(3, done.get(1).getOrderStatus());
    }

    @Test
    public void rulesLinkOpensRulesDialog() throws Exception {
        pay.handleConfig(new JSONObject("{\"PAY_LIMIT\":1}"));
        // The message holds a link to ff_rules, which the dialog turns into a clickable span.
        server.answer("r1", 461, 0, "Limit reached, see <a href=\"ff_rules\">the rules</a>", "Rule text");
        unipay(ORDER);
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = tips.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // Clicking the first span closes Tips and opens a Rules dialog that shows the order's rule
        // text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        assertFalse(tips.isShowing());
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rules", shadowOf(rules).getTitle().toString());
        assertEquals("Rule text", shadowOf(rules).getMessage().toString());
    }

    @Test
    public void shareChannel308() {
        ShareInfo info = new ShareInfo();
        info.setShareChannel(308);
        // Share channel 308 maps to allysdk_global, while 307 gives the empty string.
        assertEquals("allysdk_global", pay.specialShareChannel(info));
        info.setShareChannel(307);
        assertEquals("", pay.specialShareChannel(info));
    }
}
