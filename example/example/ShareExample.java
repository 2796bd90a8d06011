/*
 * Sets up two installed target packages, three local files and a loopback HTTP server. It then
 * creates and inits the share channel and polls until its package table has loaded. Each share()
 * builds a ShareInfo, idles the main looper and inspects the activity the channel started for
 * result. It then hands RESULT_OK back through handleOnActivityResult, so the done listener
 * reports the outcome. The last share runs after one target package is removed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.netease.ntunisdk.SdkNGShareCompat;
import com.netease.ntunisdk.base.ShareInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The framework's and the game's part: the framework creates the share channel with the game's
 * Activity and inits it; the game shares several images or videos; the target apps are installed
 * packages; remote files are served from this machine; the framework forwards the share
 * activity's result to the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    /**
     * Both fields are shared with share() and install(), so run() assigns them before calling
     * either.
     */
    private Activity activity;
    private SdkNGShareCompat compat;

    @Test
    public void run() throws Exception {
        // Any AsyncTask the channel starts runs on the calling thread, so a share's work has
        // finished by the time compat.share returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        install("com.example.imageshare");
        install("com.example.mediashare");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 4x4 PNG, reused for both local images and served for every remote .png path.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String a = write(new File(activity.getFilesDir(), "a.png"), png.toByteArray());
        String b = write(new File(activity.getCacheDir(), "b.png"), png.toByteArray());
        // The clip is 2048 zero bytes, not real video data.
        String clip = write(new File(activity.getFilesDir(), "clip.mp4"), new byte[2048]);
        // Port 0 lets the system pick a free port, read back two lines below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .png get the PNG bytes; any other path, e.g. /clip.mp4, gets 4096
            // zero bytes.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : new byte[4096];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String remote = "http://127.0.0.1:" + server.getAddress().getPort();

        System.out.println("== Share compat");
        compat = new SdkNGShareCompat(activity);
        compat.setShareDoneListener(success -> System.out.println("shareFinished: " + success));
        compat.init(code -> System.out.println("finishInit: " + code));
        // PackageTable loads share_compat_config.json on a background thread.
        Method packages = Class.forName("com.netease.ntunisdk.PackageTable").getDeclaredMethod("getPackageSet", int.class);
        packages.setAccessible(true);
        // Polls at most 100 times, 20 ms apart (about 2 s), until channel 314 has a package set;
        // if it is still null after that, the run goes on and prints null.
        for (int i = 0; i < 100 && packages.invoke(null, 314) == null; i++) {
            Thread.sleep(20);
        }
        System.out.println("config: 313 -> " + packages.invoke(null, 313) + ", 314 -> " + packages.invoke(null, 314));

        // Several paths are passed as one string joined by ';'.
        share("two local images on 313", 313, "TYPE_IMAGE", a + ";" + b);
        share("a local and a remote image on 314", 314, "TYPE_IMAGE", a + ";" + remote + "/shot.png");
        share("a remote and a local video on 314", 314, "TYPE_VIDEO", remote + "/clip.mp4;" + clip);
        shadowOf(activity.getPackageManager()).deletePackage("com.example.imageshare");
        share("two local images on 313, com.example.imageshare not installed", 313, "TYPE_IMAGE", a + ";" + b);
        server.stop(0);
    }

    private void share(String what, int channel, String type, String paths) {
        // The data dir is replaced by <data>, so the printed paths do not depend on where the
        // app's data lives.
        System.out.println("-- share " + what + ": " + paths.replace(activity.getDataDir().getPath(), "<data>"));
        ShareInfo info = new ShareInfo();
        info.setShareChannel(channel);
        info.setType(type);
        info.setTitle("Belnofen");
        info.setText("Look at my garden");
        if ("TYPE_VIDEO".equals(type)) {
            info.setVideoUrl(paths);
        } else {
            info.setImage(paths);
        }
        compat.share(info);
        // Runs work the channel posted to the main thread before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Without a for-result start carrying REQ_CODE_COPY, the run prints what it got and skips
        // the result hand-back, so the done listener is not called from here.
        if (started == null || started.requestCode != SdkNGShareCompat.REQ_CODE_COPY) {
            System.out.println("started: " + (started == null ? "nothing" : started.intent.getAction() + " " + started.intent.getData()));
            return;
        }
        Intent intent = started.intent;
        // A chooser wraps the real send intent in EXTRA_INTENT; it is unwrapped so the fields
        // below come from the send intent.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            System.out.println("chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\", requestCode " + started.requestCode);
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        } else {
            System.out.println("direct, requestCode " + started.requestCode);
        }
        System.out.println("  action: " + intent.getAction() + ", type: " + intent.getType());
        System.out.println("  package: " + intent.getPackage() + ", component: " + intent.getComponent());
        System.out.println("  streams: " + intent.getExtras().get(Intent.EXTRA_STREAM));
        System.out.println("  title: " + intent.getStringExtra(Intent.EXTRA_TITLE) + ", text: " + intent.getExtras().get(Intent.EXTRA_TEXT));
        // The share app returns; the framework forwards the result to the channel.
        compat.handleOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
    }

    /**
     * Installing a PackageInfo with just the name is enough for getPackageInfo to find the
     * package.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * try-with-resources closes the stream before the path is returned.
     */
    private static String write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }
}
