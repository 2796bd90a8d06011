/*
 * Runs the pay channel once under Robolectric. The main channel is built with the pay-limit
 * server's URL and log key and registered with SdkMgr; only after that is the pay channel created,
 * given its config, inited and logged in. Each of three roles then sends one unipay message. After
 * each send the code prints the body the pay-limit server received, the pay page that was started,
 * if any, and any tips dialog, whose first link it clicks. The server is shared across the loop
 * and stopped at the end.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.TextView;

import com.netease.ntunisdk.SdkNeteaseGlobal;
import com.netease.ntunisdk.SdkUniWebPayExtend;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.Crypto;

import gameserver.PayLimitServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The framework's and the game's part: the framework starts netease_global as main channel and
 * the pay channel as a second channel on the game's Activity, hands the pay channel its config,
 * inits and logs it in; the game sends unipay messages, its pay-limit server (a stand-in on
 * loopback) answering 200, a refusal, and 460/13.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    /**
     * The same key goes to the server and to JF_LOG_KEY, so both sides of the pay-limit exchange
     * use one key.
     */
    private static final String KEY = "example-client-key";

    /**
     * setup() brings the activity to resumed; its shadow records the activities it starts, which
     * printOpened reads.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void run() throws Exception {
        PayLimitServerStandIn server = new PayLimitServerStandIn(KEY);
        SdkNeteaseGlobal main = new SdkNeteaseGlobal(activity);
        main.setPropStr("UNISDK_PAY_LIMIT_URL", server.url());
        main.setPropStr("JF_LOG_KEY", KEY);
        main.setPropStr("PLAYER_REGION", "eu");
        main.setPropStr("JF_GAMEID", "g42");
        // This must happen before the print below, which reads SdkMgr.getInst().getChannel().
        SdkMgr.setInst(main);

        System.out.println("== UniSDK pay channel (main channel " + SdkMgr.getInst().getChannel() + ")");
        SdkUniWebPayExtend pay = new SdkUniWebPayExtend(activity);
        pay.setOrderDoneListener(order -> System.out.println("order done: status " + order.getOrderStatus()
                + ", server code " + order.getJfCode() + "/" + order.getJfSubCode() + " " + order.getJfMessage()));
        JSONObject config = new JSONObject("{\"URL\":\"https://webpay.example/payment/v2/index.html\",\"PAY_LIMIT\":1}");
        System.out.println("config: " + config);
        // The order is config, then init, then login, as the framework does it.
        pay.handleConfig(config);
        pay.init(code -> System.out.println("init: " + code));
        pay.login();
        System.out.println("getLoginUid: " + pay.getLoginUid() + ", getLoginSession: " + pay.getLoginSession());

        // Answers are keyed by role id, so the roleId in each message picks the answer the server
        // gives.
        server.answer("role-ok", 200, 0, null, null);
        server.answer("role-limited", 461, 0, "Monthly limit reached, see <a href=\"ff_rules\">the rules</a>.",
                "Players under 16 may spend at most 50 a month.");
        // 460/13: the player must verify through the sign-in SDK, whose stand-in answers failed.
        server.answer("role-verify", 460, 13, null, null);
        for (String role : new String[] {"role-ok", "role-limited", "role-verify"}) {
            // The three messages differ only in roleId.
            String msg = "{\"methodId\":\"unipay\",\"channel\":\"allysdk_global\",\"gameId\":\"g42\",\"secret\":\"pay-secret\","
                    + "\"roleId\":\"" + role + "\",\"serverId\":\"1024\",\"accountId\":\"acc-7\",\"goodsId\":\"gems_100\","
                    + "\"goodsCount\":\"2\",\"appChannel\":\"google_play\",\"otherParam\":{\"currency\":\"EUR\"}}";
            System.out.println("-- unipay for " + role);
            pay.extendFunc(msg);
            System.out.println("pay-limit server got: " + server.lastBody);
            printOpened();
            // getLatestAlertDialog can still return an earlier iteration's dialog. The isShowing
            // check, together with the dismiss at the end of this block, keeps a stale dialog from
            // being printed again.
            AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
            if (tips != null && tips.isShowing()) {
                printDialog(tips);
                TextView message = tips.findViewById(android.R.id.message);
                Spanned text = (Spanned) message.getText();
                // Takes the first ClickableSpan in the message; the 461 answer's message carries
                // one <a> link.
                ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
                System.out.println("player clicks \"" + text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + "\"");
                // The click is expected to show a further dialog, which is printed as the latest
                // one and then dismissed.
                link.onClick(message);
                printDialog(ShadowAlertDialog.getLatestAlertDialog());
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        }
        server.stop();
    }

    private void printOpened() throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each call sees only what was
        // started since the previous call; null means this role opened no page.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened == null) {
            System.out.println("no pay page opened");
            return;
        }
        String url = opened.getDataString();
        System.out.println("opened " + opened.getAction() + ": " + url);
        // the pay page reads its query decoded
        Uri page = Uri.parse(url);
        String params = page.getQueryParameter("params");
        String sign = page.getQueryParameter("sign");
        // The params query value is Base64, decoded here as UTF-8 text.
        System.out.println("  params decoded: " + new String(Base64.decode(params, Base64.DEFAULT), "utf-8"));
        // The sign is compared with HMAC-SHA256, keyed by the message's secret, over the
        // still-encoded params string.
        System.out.println("  sign checked with the secret: "
                + (Crypto.hmacSHA256Signature("pay-secret", params).equals(sign) ? "ok" : "WRONG"));
    }

    private static void printDialog(AlertDialog dialog) {
        // Prints the shadow's title and message, then the positive button's label.
        System.out.println("dialog: [" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage()
                + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
    }
}
