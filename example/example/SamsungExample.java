/*
 * Registers a binder to be returned when the app binds the scene-service action in the
 * game-service package. It then builds the vendor perf parameter object by reflection, turns a
 * sceneChange event into the game info string, and binds a GameServiceHelper. Every service call
 * runs inside the bind listener, which fires only once the connection is delivered. Idling the
 * main looper delivers it before unbind, and the final getVersion shows the helper's answer with
 * no connection.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.netease.ntunisdk.PerfParamInterface;
import com.samsung.android.game.gamelib.GameServiceHelper;
import com.samsung.android.game.neteasesdk.SceneSdkServiceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's part: the game service (a stand-in binder) is served for the intent that bind()
 * sends; the game binds, registers a listener, inits and hands over its game info and thread id.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.enhance.gameservice";
        // Action and package must match what bind() sends, or Robolectric resolves no service for
        // the intent.
        Intent intent = new Intent("com.samsung.android.game.neteasesdk.SceneSdkService").setPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pkg, pkg + ".SceneSdkService"), new SceneSdkServiceStandIn());

        System.out.println("== Samsung game service");
        // The framework loads the perf parameter class by name, as for any vendor.
        java.lang.reflect.Constructor<?> constructor =
                Class.forName("com.netease.ntunisdk.PerfParamSamsung").getDeclaredConstructor();
        // setAccessible lets newInstance succeed even when the constructor is not public.
        constructor.setAccessible(true);
        PerfParamInterface perfParam = (PerfParamInterface) constructor.newInstance();
        JSONObject event = new JSONObject("{\"scene\":3,\"threadId\":4242,\"apply\":true,\"fps\":60,"
                + "\"player\":\"p1\",\"methodId\":\"sceneChange\"}");
        System.out.println("event: " + event);
        // Computed before binding, so the listener lambda can capture the finished string.
        String info = perfParam.get("sceneChange", event).toString();
        System.out.println("game info (PerfParamSamsung): " + info);
        GameServiceHelper helper = new GameServiceHelper();
        helper.registerBindListener(() -> {
            System.out.println("bindCallBack");
            System.out.println("registerListener: " + helper.registerListener(
                    resultId -> System.out.println("listener systemCallBack: " + resultId)));
            System.out.println("init: " + helper.init());
            System.out.println("getVersion: " + helper.getVersion());
            System.out.println("transferGameInfo: " + helper.transferGameInfo(info));
            System.out.println("transferThreadId: " + helper.transferThreadId("{\"tid\":4242}"));
        });
        System.out.println("bind: " + helper.bind(app));
        // bind() returns before the connection is made; idling runs the queued connection
        // callback, which calls the listener above.
        shadowOf(Looper.getMainLooper()).idle();
        helper.unbind();
        System.out.println("unbind; getVersion now: " + helper.getVersion());
    }
}
