/*
 * Drives the three widget providers end to end with native graphics. setUp clears FileProvider's
 * cached roots, runs AsyncTasks inline, registers the providers and a launcher activity for the
 * app's package. bind gives a widget id its size options and an app id config, and update
 * broadcasts the update and returns the view the manager inflated. click follows a click through
 * the WidgetJumpActivity it starts. Tests read results from the shown views, the started intents,
 * the records stored under ViewUtil.PREFS, the media player shadows and a static field written by
 * the callback.
 */
package org.belnofen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;
import org.belnofen.widget.model.AppWidgetConfig;
import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.provider.WidgetLargeProvider;
import org.belnofen.widget.provider.WidgetMediumProvider;
import org.belnofen.widget.provider.WidgetSmallProvider;
import org.belnofen.widget.provider.parser.BaseParser;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.AppUtil;
import org.belnofen.widget.util.ViewUtil;
import org.belnofen.widget.util.WidgetApiUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The widgets as the launcher hosts them: AppWidgetManager's shadow binds and shows them, the
 * providers update on the APPWIDGET_UPDATE broadcast and a click's activity runs with the intent
 * that the clicked view carries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /**
     * Media source registered with ShadowMediaPlayer. The audio test expects the widget's player
     * to load exactly this source.
     */
    static final String AUDIO = "https://example.com/widget/tap.mp3";

    private final Application app = RuntimeEnvironment.getApplication();

    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * Holds the bound ids and the views inflated from each widget's latest RemoteViews.
     */
    private final ShadowAppWidgetManager launcher = shadowOf(manager);

    /**
     * The intent of the first activity the last click started. It is kept so a test can check that
     * activity's class after click returns.
     */
    private Intent trampoline;

    /**
     * Static because the callback is created from a class name in the manifest metadata, so the
     * test never holds the instance. It is not reset between tests.
     */
    static String seen;

    public static class RecordingCallback extends BaseOnWidgetClickCallback {
        @Override
        public void onClick(Context context, int appWidgetId, String appId, String click, String size, String url,
                            String dataKey, String audioSrc) {
            // For example "7 demo app": the widget id, the app id and the click kind, separated by
            // spaces.
            seen = appWidgetId + " " + appId + " " + click;
        }
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has a new cache dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each update inflates fresh views instead of reapplying to the old ones, so
        // requestRecordsTheClickAndRebuildsTheWidget can use assertNotSame to detect a rebuild.
        launcher.setAlwaysRecreateViewsDuringUpdate(true);
        for (Class<?> provider : new Class<?>[]{WidgetSmallProvider.class, WidgetMediumProvider.class, WidgetLargeProvider.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, provider);
            launcher.addInstalledProvider(info);
        }
        // Makes the package's launcher intent resolve to game.LaunchActivity. The tests expect
        // this activity as the target of app clicks.
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = app.getPackageName();
        game.activityInfo.name = "game.LaunchActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), game);
    }

    /**
     * width goes in as the minimum width and height as the maximum height. A null appId stores no
     * AppWidgetConfig, which sends the medium provider down the snapshot path.
     */
    static void bind(int id, Class<?> provider, int width, int height, String appId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        if (appId != null) {
            AppWidgetConfig config = new AppWidgetConfig();
            config.setAppId(appId);
            options.putSerializable(AppUtil.APP_WIDGET_CONFIG, config);
        }
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
    }

    private View update(int id, Class<?> provider) {
        // The broadcast targets one provider with a single id. Idling runs onUpdate and any
        // results it posts before the inflated view is read.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
        return launcher.getViewFor(id);
    }

    /** The shown views, depth first. */
    static List<View> views(View view, List<View> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden frames and
        // branches add no texts or images.
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static List<String> texts(View root) {
        // TextClock is a TextView whose text is the current time. Excluding it keeps the text
        // lists fixed.
        return views(root, new ArrayList<>()).stream().filter(v -> v instanceof TextView && !(v instanceof TextClock))
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    static Predicate<View> text(String text) {
        // contentEquals compares characters, so styled or spanned text still matches.
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    /** Clicks the widget's first clickable view that passes the test, runs the activity it starts and
     *  returns the activity that this one starts in turn. */
    private Intent click(int id, Predicate<View> test) throws Exception {
        // Takes the first clickable view, depth first, that passes the test; get() throws if none
        // does. performClick fires the intent that the RemoteViews attached.
        views(launcher.getViewFor(id), new ArrayList<>()).stream().filter(View::hasOnClickListeners).filter(test)
                .findFirst().get().performClick();
        trampoline = shadowOf(app).getNextStartedActivity();
        // Builds the started activity with that same intent and runs its lifecycle. asSubclass
        // fails unless the activity is a WidgetJumpActivity.
        Robolectric.buildActivity(Class.forName(trampoline.getComponent().getClassName()).asSubclass(WidgetJumpActivity.class),
                trampoline).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the activity starts nothing further.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rendersTheConfiguredLayoutScaledToTheWidget() {
        bind(1, WidgetSmallProvider.class, 204, 220, "demo");
        View root = update(1, WidgetSmallProvider.class);
        assertEquals(R.id.widget_small_root, root.getId());
        // 170 x 170 frame in 204 x 220 dp: scale 1.2, density 1
        assertEquals(204, root.findViewById(R.id.one_layout_relative).getLayoutParams().height);
        List<View> shown = views(root, new ArrayList<>());
        assertEquals(List.of("Hello, widget", "Ding!", "Stop", "News"), texts(root));
        assertEquals(48, shown.stream().filter(v -> v.getId() == R.id.one_image).findFirst().get().getLayoutParams().width);
        // icon, the flipper's shown frame, three clock hands, the bell
        assertEquals(6, shown.stream().filter(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null).count());
        // The flipper holds three frames, though views() counted only the one shown.
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.frame_anim_flipper)).getChildCount());
    }

    @Test
    public void snapshotWithoutAViewOrForAnUnknownSize() {
        bind(2, WidgetMediumProvider.class, 340, 170, null);
        View root = update(2, WidgetMediumProvider.class);
        // Without an app id the medium widget shows a bare ImageView with no id, not a configured
        // layout.
        assertTrue(root instanceof ImageView && root.getId() == View.NO_ID);
        BaseProvider huge = new BaseProvider() {
            public int getDefaultLayout() {
                return R.layout.widget_small_snapshot;
            }

            public String getSize() {
                return "huge";
            }
        };
        // A size the code does not know, such as "huge", makes buildRemoteViews return null.
        assertNull(huge.buildRemoteViews(app, manager, 2, new ViewData(ViewUtil.getView(app, 2, "demo", "huge", ""), null)));
    }

    @Test
    public void appClickOpensTheGameAndAUrlClickCarriesTheUrl() throws Exception {
        bind(3, WidgetLargeProvider.class, 340, 340, "demo");
        update(3, WidgetLargeProvider.class);
        // The title's click resolves to the game launch, with widgetExtra carrying the app id,
        // widget id, size and an empty url.
        Intent game = click(3, text("Hello, widget"));
        assertEquals("game.LaunchActivity", game.getComponent().getClassName());
        JSONObject extra = JSON.parseObject(game.getStringExtra("widgetExtra"));
        assertEquals(JSON.parseObject("{\"appId\":\"demo\",\"appWidgetId\":3,\"size\":\"large\",\"url\":\"\"}"), extra);
        // The news click adds its url and data key, and stores a jump record for widget 3 that
        // contains the url.
        extra = JSON.parseObject(click(3, text("News")).getStringExtra("widgetExtra"));
        assertEquals("https://example.com/news", extra.getString("url"));
        assertEquals("news", extra.getString("dataKey"));
        String jump = app.getSharedPreferences(ViewUtil.PREFS, 0).getString("jump_3", null);
        assertTrue(jump, jump.contains("\"url\":\"https://example.com/news\""));
        // a payload without url opens the game too
        Robolectric.buildActivity(WidgetJumpActivity.class, new Intent(app, WidgetJumpActivity.class)
                .putExtra("widgetExtra", "{\"appId\":\"demo\",\"appWidgetId\":3,\"click\":\"app\"}")).setup();
        assertEquals("game.LaunchActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyWidgetsViewKeepsItsOwnClick() {
        // Parses a title for ids 0 to 599 from the same data. Each applied view must still report
        // its own id after all 600 are built, so a later build never replaces an earlier one's
        // click.
        ViewData demo = new ViewData(ViewUtil.getView(app, 0, "demo", "small", ""), null);
        List<View> titles = new ArrayList<>();
        for (int id = 0; id < 600; id++) {
            titles.add(BaseParser.getParser(app, id, "title", demo, 1f, new WidgetSmallProvider()).parse(app, demo)
                    .remoteView().apply(app, null));
        }
        for (int id = 0; id < titles.size(); id++) {
            titles.get(id).performClick();
            assertEquals(id, JSON.parseObject(shadowOf(app).getNextStartedActivity().getStringExtra("widgetExtra"))
                    .getIntValue("appWidgetId"));
        }
    }

    @Test
    public void requestRecordsTheClickAndRebuildsTheWidget() throws Exception {
        bind(4, WidgetSmallProvider.class, 170, 170, "demo");
        View before = update(4, WidgetSmallProvider.class);
        // The image click goes to WidgetRequestActivity, which starts nothing. It stores a click
        // record for the widget and rebuilds it, giving a new root with the same id.
        assertNull(click(4, v -> v instanceof ImageView));
        assertEquals(WidgetRequestActivity.class.getName(), trampoline.getComponent().getClassName());
        JSONObject record = JSON.parseObject(app.getSharedPreferences(ViewUtil.PREFS, 0).getString("click_4", null));
        assertEquals("demo refresh", record.getString("appId") + " " + record.getString("dataKey"));
        assertNotSame(before, launcher.getViewFor(4));
        assertEquals(R.id.widget_small_root, launcher.getViewFor(4).getId());
    }

    @Test
    public void audioPlaysAndStopReleases() throws Exception {
        // ShadowMediaPlayer only prepares sources that have media info: here a 1000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures the shadow of every player created, in order, so the test can follow the
        // widget's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        bind(5, WidgetSmallProvider.class, 170, 170, "demo");
        update(5, WidgetSmallProvider.class);
        // The flipper click starts playback of AUDIO. The Stop click then releases the player,
        // which leaves it in END.
        click(5, v -> v instanceof ViewFlipper);
        assertEquals(DataSource.toDataSource(AUDIO), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        click(5, text("Stop"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void languageSectionElseDefaultLanguage() {
        bind(6, WidgetSmallProvider.class, 170, 170, "demo");
        // Under the zh qualifier the title comes from the zh section. fr has no section, so the
        // default language's text is shown.
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("你好，小组件", texts(update(6, WidgetSmallProvider.class)).get(0));
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("Hello, widget", texts(update(6, WidgetSmallProvider.class)).get(0));
    }

    @Test
    public void clickCallbackFromTheManifestElseTheDefault() throws Exception {
        bind(7, WidgetSmallProvider.class, 170, 170, "demo");
        update(7, WidgetSmallProvider.class);
        // The metadata is changed after the widget is built, so the callback name is read at click
        // time.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString(WidgetApiUtil.ON_WIDGET_CLICK_CALLBACK, RecordingCallback.class.getName());
        // RecordingCallback handles the click and starts nothing, writing "7 demo app" to seen.
        assertNull(click(7, text("Hello, widget")));
        assertEquals("7 demo app", seen);
        // An empty or unknown class name falls back to the default handling, which opens the game.
        for (String name : new String[]{"", "no.such.Callback"}) {
            info.metaData.putString(WidgetApiUtil.ON_WIDGET_CLICK_CALLBACK, name);
            assertEquals("game.LaunchActivity", click(7, text("Hello, widget")).getComponent().getClassName());
        }
    }
}
