/*
 * Tests GameServiceHelper's binding to a service object that serve registers with the shadow
 * application for the SceneSdkService action. bind only connects when the helper targets the
 * package passed to serve, and the main looper must be idled before the connection callback runs.
 * The tests cover calls made after connecting, answers without a connection (0f, false or -1),
 * unbinding before connection or after a disconnect, and the choice of the gos package when it is
 * installed.
 */
package com.samsung.android.game.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.game.neteasesdk.SceneSdkServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameServiceHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Maps the action intent, limited to pkg, to a component in pkg and to this service object.
     * bindService calls for that intent then connect to it.
     */
    private SceneSdkServiceStandIn serve(String pkg) {
        SceneSdkServiceStandIn service = new SceneSdkServiceStandIn();
        Intent intent = new Intent("com.samsung.android.game.neteasesdk.SceneSdkService").setPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pkg, pkg + ".SceneSdkService"), service);
        return service;
    }

    @Test
    public void bindInitTransferAndCallBack() {
        SceneSdkServiceStandIn service = serve("com.enhance.gameservice");
        GameServiceHelper helper = new GameServiceHelper();
        List<Integer> results = new ArrayList<>();
        // The bind listener runs from the connection callback. registerListener and init are
        // called there because before connection both return false, as notConnectedAnswers shows.
        helper.registerBindListener(() -> {
            assertTrue(helper.registerListener(results::add));
            assertTrue(helper.init());
        });
        assertTrue(helper.bind(app));
        // Idling delivers onServiceConnected, which runs the listener above.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SceneSdkServiceStandIn.VERSION, helper.getVersion(), 0f);
        // Valid JSON returns 0. "not json" returns -1 and adds nothing, so results ends as just
        // the id 7 from the one accepted game info.
        assertEquals(0, helper.transferGameInfo("{\"id\":7,\"sceneId\":1}"));
        assertEquals(0, helper.transferThreadId("{\"tid\":12}"));
        assertEquals(-1, helper.transferGameInfo("not json"));
        assertEquals(List.of(7), results);
        assertEquals("{\"tid\":12}", service.lastThreadId);
        helper.unbind();
        // After unbind the helper answers as if it was never connected.
        assertEquals(-1, helper.transferGameInfo("{\"id\":8}"));
    }

    @Test
    public void unbindReleasesABindingNotYetOrNoLongerConnected() {
        serve("com.enhance.gameservice");
        GameServiceHelper early = new GameServiceHelper();
        assertTrue(early.bind(app));
        // Unbinding before the looper runs, while the connection is still pending, must still
        // release the binding.
        early.unbind();
        GameServiceHelper dropped = new GameServiceHelper();
        assertTrue(dropped.bind(app));
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // dropped bound last, so the last connection is dropped's. A disconnect is simulated on it
        // before dropped unbinds.
        bound.get(bound.size() - 1).onServiceDisconnected(null);
        dropped.unbind();
        // One unbound connection for each helper shows that both cases released their binding.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void notConnectedAnswers() {
        GameServiceHelper helper = new GameServiceHelper();
        assertEquals(0f, helper.getVersion(), 0f);
        assertFalse(helper.init());
        assertEquals(-1, helper.transferGameInfo("{}"));
        assertEquals(-1, helper.transferThreadId("{}"));
        assertFalse(helper.registerListener(resultId -> { }));
    }

    @Test
    public void prefersGosPackageWhenInstalled() {
        // Only the gos package is served here, so reading the version proves bind chose it once it
        // is installed.
        PackageInfo gos = new PackageInfo();
        gos.packageName = "com.samsung.android.game.gos";
        shadowOf(app.getPackageManager()).installPackage(gos);
        serve("com.samsung.android.game.gos");
        GameServiceHelper helper = new GameServiceHelper();
        assertTrue(helper.bind(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SceneSdkServiceStandIn.VERSION, helper.getVersion(), 0f);
    }
}
