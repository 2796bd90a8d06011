/*
 * Exercises SdkNGShareCompat and MultiImagePathsHandler under Robolectric. setUp wires the
 * share-done listener into a list, starts init, waits for the package table to load, and writes
 * two small PNGs into the app's files and cache dirs. Each test shares a ShareInfo, drains the
 * main looper and reads the intent that was started through started(), which also checks the
 * request code and unwraps a chooser. The finished list records every done callback in order, so a
 * test can check both the intent and whether the share reported success or failure.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.netease.ntunisdk.base.ShareInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareCompatTest {

    /**
     * Package that the config lists under the "Image_Share" key and for channel 313, as the first
     * test asserts.
     */
    private static final String IMAGE_APP = "com.example.imageshare";
    /**
     * Base package for channel 314. The config also lists it with a ".lite" suffix, and the share
     * activity's class name is built from it.
     */
    private static final String MEDIA_APP = "com.example.mediashare";

    /**
     * Each Boolean the share-done listener reports, in call order. Tests compare it to one-element
     * lists, so an extra or missing callback fails them.
     */
    private final List<Boolean> finished = new ArrayList<>();
    private Activity activity;
    private SdkNGShareCompat compat;
    /**
     * Path of a PNG in the files dir. b is the same kind of file in the cache dir, so every
     * two-path share reads from two different directories.
     */
    private String a;
    private String b;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots, but each test has its own data dirs.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // AsyncTask background work runs inline on the calling thread. Its posted results still
        // wait for the main looper, which started() idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        compat = new SdkNGShareCompat(activity);
        compat.setShareDoneListener(finished::add);
        // init gets a no-op callback. The loop below, not a callback, waits for the table.
        compat.init(code -> { });
        // Polls up to 100 times, 20 ms apart (about 2 s), until channel 314's package set is
        // non-null. If it never loads, setUp still continues and the table asserts fail.
        for (int i = 0; i < 100 && PackageTable.getPackageSet(314) == null; i++) {
            Thread.sleep(20);
        }
        a = png(new File(activity.getFilesDir(), "a.png"));
        b = png(new File(activity.getCacheDir(), "b.png"));
    }

    private static byte[] pngBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 2 x 2 bitmap compressed to PNG. The same bytes go to the local files and to the HTTP
        // server, so the download test can compare byte counts.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pngBytes());
        }
        // The returned path goes into ShareInfo as is. Several paths are joined with ';'.
        return file.getPath();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Without this the shadow PackageManager reports the target as absent, and share takes the
        // store path that notInstalledOpensStore checks.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * paths is a ';'-joined list. It becomes the video URL for TYPE_VIDEO and the image otherwise,
     * which lets multiPathsPerChannelAndType vary the type over the same paths.
     */
    private static ShareInfo info(int channel, String type, String paths) {
        ShareInfo info = new ShareInfo();
        info.setShareChannel(channel);
        info.setType(type);
        info.setText("text");
        if ("TYPE_VIDEO".equals(type)) {
            info.setVideoUrl(paths);
        } else {
            info.setImage(paths);
        }
        return info;
    }

    /** The share intent started for REQ_CODE_COPY, unwrapped from the chooser; null if none. */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        // This call consumes the recorded start, so each started() returns the next share's
        // intent, or null once none is left.
        var started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        assertEquals(SdkNGShareCompat.REQ_CODE_COPY, started.requestCode);
        Intent intent = started.intent;
        return Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
    }

    @Test
    public void configLoadedAndImagesSharedToInstalledApp() throws Exception {
        // The table answers by name key and by channel number. Channel 313 has no class name and
        // no floating window; channel 314 names a share activity and inserts URIs.
        assertEquals(List.of(IMAGE_APP), PackageTable.getPackageSet("Image_Share"));
        assertEquals(List.of(MEDIA_APP, MEDIA_APP + ".lite"), PackageTable.getPackageSet(314));
        assertEquals("Image Share", PackageTable.getAppName(313));
        assertNull(PackageTable.getClassName(313));
        assertEquals(MEDIA_APP + ".ShareActivity", PackageTable.getClassName(314));
        assertFalse(PackageTable.shouldShowFloating(313));
        assertTrue(PackageTable.shouldInsertUri(314));

        install(IMAGE_APP);
        // Two paths give ACTION_SEND_MULTIPLE, with the text as a list and two stream URIs.
        compat.share(info(313, "TYPE_IMAGE", a + ";" + b));
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(IMAGE_APP, intent.getPackage());
        assertEquals(List.of("text"), intent.getStringArrayListExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // Each file is exposed under this FileProvider authority and must decode back to a
            // bitmap when read through the content resolver.
            assertEquals("org.belnofen.widget.compat.fileprovider", uri.getAuthority());
            assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri)));
        }
        // Starting the share reports nothing. Only the activity result for REQ_CODE_COPY does, and
        // RESULT_OK reports true.
        assertTrue(finished.isEmpty());
        compat.handleOnActivityResult(SdkNGShareCompat.REQ_CODE_COPY, Activity.RESULT_OK, null);
        assertEquals(List.of(true), finished);
    }

    @Test
    public void notInstalledOpensStore() {
        compat.share(info(313, "TYPE_IMAGE", a + ";" + b));
        shadowOf(Looper.getMainLooper()).idle();
        // With the app not installed, the share reports false and opens the market page for the
        // channel's package instead of a share intent.
        assertEquals(List.of(false), finished);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + IMAGE_APP), store.getData());
    }

    @Test
    public void multiPathsPerChannelAndType() {
        // Only several paths count, and only for some channel and type pairs: 313 counts images
        // but not video, 314 counts video, and 99 counts neither.
        assertTrue(MultiImagePathsHandler.hasMultiImageOrVideoPaths(info(313, "TYPE_IMAGE", "x;y")));
        assertFalse(MultiImagePathsHandler.hasMultiImageOrVideoPaths(info(313, "TYPE_IMAGE", "x")));
        assertFalse(MultiImagePathsHandler.hasMultiImageOrVideoPaths(info(313, "TYPE_VIDEO", "x;y")));
        assertTrue(MultiImagePathsHandler.hasMultiImageOrVideoPaths(info(314, "TYPE_VIDEO", "x;y")));
        assertFalse(MultiImagePathsHandler.hasMultiImageOrVideoPaths(info(99, "TYPE_IMAGE", "x;y")));
    }

    @Test
    public void intentTargets() {
        install(IMAGE_APP);
        // The trailing ';' leaves a single path, so a plain ACTION_SEND carries the text as a
        // string and one stream URI.
        compat.share(info(313, "TYPE_IMAGE", a + ";"));
        Intent one = started();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("text", one.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(one.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // Only the ".lite" variant is installed. The component pairs that package with the class
        // name the table gives for 314.
        install(MEDIA_APP + ".lite");
        compat.share(info(314, "TYPE_IMAGE", a + ";" + b));
        assertEquals(new ComponentName(MEDIA_APP + ".lite", MEDIA_APP + ".ShareActivity"), started().getComponent());

        // The handler is driven directly. For channel 99 the intent names no package; for channel
        // 500 it names "has.no.this.package".
        new MultiImagePathsHandler(activity, info(99, "TYPE_IMAGE", a + ";" + b), compat).execute();
        assertNull(started().getPackage());
        new MultiImagePathsHandler(activity, info(500, "TYPE_IMAGE", a + ";" + b), compat).execute();
        assertEquals("has.no.this.package", started().getPackage());
    }

    @Test
    public void remoteImageAndFailedDownload() throws Exception {
        byte[] png = pngBytes();
        // Port 0 lets the system pick a free port. The handler serves the PNG only at /r.png and
        // answers 404 with no body (length -1) for every other path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/r.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            install(MEDIA_APP);
            // A local path followed by a remote one. The second URI must hold the downloaded
            // image.
            compat.share(info(314, "TYPE_IMAGE", a + ";" + base + "/r.png"));
            ArrayList<Uri> uris = started().getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
            assertEquals(2, uris.size());
            assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uris.get(1))));

            compat.share(info(314, "TYPE_VIDEO", base + "/r.png;" + a));
            uris = started().getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
            // With TYPE_VIDEO the remote file comes first, and its content URI yields exactly the
            // served byte count.
            assertEquals(png.length, activity.getContentResolver().openInputStream(uris.get(0)).readAllBytes().length);

            // /v.mp4 gets a 404, so the download fails. No activity starts and false is reported;
            // the earlier shares reported nothing because no activity result was sent.
            compat.share(info(314, "TYPE_VIDEO", base + "/r.png;" + base + "/v.mp4"));
            assertNull(started());
            assertEquals(List.of(false), finished);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancelReportsFailure() {
        // This executor drops every task, so the share stays pending with its dialog open.
        // Cancelling the dialog must report false and start nothing.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        install(IMAGE_APP);
        compat.share(info(313, "TYPE_IMAGE", a + ";" + b));
        ShadowDialog.getLatestDialog().cancel();
        assertNull(started());
        assertEquals(List.of(false), finished);
    }
}
