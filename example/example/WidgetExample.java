/*
 * Plays the launcher through Robolectric's AppWidgetManager shadow. Three providers are installed
 * and four widget ids are bound with size options; id 4 reuses the small provider and gets no
 * AppWidgetConfig. An update broadcast goes to each provider, and the main looper is idled so the
 * rendering finishes. Each widget's view is then laid out at its size, printed as a tree and drawn
 * into a PNG under target/. The clicks on widget 1 are replayed one by one through run(). It
 * starts the trampoline activity each click requested and reports any started activity, changed
 * preferences, a rebuilt widget 1 and media player state changes.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.belnofen.widget.WidgetJumpActivity;
import org.belnofen.widget.model.AppWidgetConfig;
import org.belnofen.widget.provider.WidgetLargeProvider;
import org.belnofen.widget.provider.WidgetMediumProvider;
import org.belnofen.widget.provider.WidgetSmallProvider;
import org.belnofen.widget.util.AppUtil;
import org.belnofen.widget.util.ViewUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * The launcher's part: it binds one widget of each size with its options (and one without the
 * app's config), asks the providers to update them, shows what they render, and clicks the views
 * of the small one. The clicks' trampoline activities run as Android would start them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetExample {

    /**
     * One application context, shared by the manager, the preferences and the package manager
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * The shadow acts as the launcher: it installs providers, binds ids and returns each widget's
     * current view.
     */
    private final ShadowAppWidgetManager launcher = shadowOf(manager);

    /**
     * The widget code's preferences file; run() diffs it to show what a click recorded.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(ViewUtil.PREFS, 0);

    /**
     * Set by the create listener to the shadow of the latest MediaPlayer created; null until one
     * is created.
     */
    private ShadowMediaPlayer player;

    @Test
    public void run() throws Exception {
        // The providers' background task runs inline, so each step is seen whole.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every update builds a new view object, so run() can spot a rebuild by comparing
        // getViewFor(1) by identity.
        launcher.setAlwaysRecreateViewsDuringUpdate(true);
        // The game's launch activity, which an "app" click opens.
        ResolveInfo game = new ResolveInfo();
        // With this ResolveInfo, a launcher intent for the app's package resolves to
        // example.GameActivity.
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = app.getPackageName();
        game.activityInfo.name = "example.GameActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), game);
        // The device plays the audio that the layout names.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.com/widget/tap.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Captures each new player, so run() can compare its state before and after a click.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);

        System.out.println("== Widgets");
        Class<?>[] providers = {WidgetSmallProvider.class, WidgetMediumProvider.class, WidgetLargeProvider.class};
        for (Class<?> provider : providers) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, provider);
            launcher.addInstalledProvider(info);
        }
        // Width and height in dp per id: id 1 is 204x220, id 2 is 340x170, id 3 is 340x340 and id
        // 4 is 170x170.
        int[][] sizes = {{204, 220}, {340, 170}, {340, 340}, {170, 170}};
        for (int id = 1; id <= 4; id++) {
            // Ids 1 to 3 map to small, medium and large; id 4 maps to index 0, the small provider
            // again.
            launcher.bindAppWidgetId(id, new ComponentName(app, providers[id == 4 ? 0 : id - 1]));
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, sizes[id - 1][0]);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, sizes[id - 1][0]);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, sizes[id - 1][1]);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, sizes[id - 1][1]);
            // Only id 4 is bound without the app's config, so AppUtil.getAppWidgetConfig shows
            // what it returns when none is stored.
            if (id != 4) {
                AppWidgetConfig config = new AppWidgetConfig();
                config.setAppId("demo");
                options.putSerializable(AppUtil.APP_WIDGET_CONFIG, config);
            }
            manager.updateAppWidgetOptions(id, options);
            System.out.println("bind widget " + id + ": " + providers[id == 4 ? 0 : id - 1].getSimpleName() + " "
                    + sizes[id - 1][0] + "x" + sizes[id - 1][1] + "dp, config "
                    + AppUtil.getAppWidgetConfig(app, id));
        }
        for (Class<?> provider : providers) {
            ComponentName component = new ComponentName(app, provider);
            // EXTRA_APPWIDGET_IDS carries every id bound to that provider, e.g. 1 and 4 for the
            // small one.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(component)));
        }
        // Runs what the broadcasts queued, so each widget's view is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id = 1; id <= 4; id++) {
            // The dp sizes are used directly as pixels.
            int w = sizes[id - 1][0], h = sizes[id - 1][1];
            View view = shown(id, w, h);
            // A root view with no id is printed as the snapshot.
            System.out.println("widget " + id + (view.getId() == View.NO_ID ? " shows the snapshot:" : " shows:"));
            print(view, "  ");
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and target/ must already exist there.
            String file = "target/widget-" + id + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + file);
        }

        System.out.println("== Clicks on widget 1");
        // Each click goes to the widget as it stands then: a request rebuilds it.
        for (int i = 0; i < clickable(launcher.getViewFor(1), new ArrayList<>()).size(); i++) {
            View view = clickable(shown(1, 204, 220), new ArrayList<>()).get(i);
            System.out.println("click " + describe(view));
            view.performClick();
            // The click records the activity it starts on the application's shadow; run() plays
            // that start.
            run(shadowOf(app).getNextStartedActivity());
        }
        System.out.println("a payload without appId, for widget 2:");
        // The payload has no appId field, to show what the jump activity does without one.
        run(new Intent(app, WidgetJumpActivity.class)
                .putExtra("widgetExtra", "{\"appWidgetId\":2,\"size\":\"medium\",\"click\":\"app\",\"url\":\"\"}"));
    }

    /** The widget's view as the launcher shows it at w x h pixels (density 1). */
    private View shown(int id, int w, int h) {
        // Measuring exactly and then laying out gives every child the position and size that
        // describe() prints.
        View view = launcher.getViewFor(id);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        return view;
    }

    /** The clickable views in drawing order. */
    private static List<View> clickable(View view, List<View> views) {
        // Collects in pre-order, parent before children and children in index order, so the
        // indexes match between passes over equal trees.
        if (view.hasOnClickListeners()) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickable(((ViewGroup) view).getChildAt(i), views);
            }
        }
        return views;
    }

    /** Android starts the trampoline activity of a click; this prints what follows. */
    private void run(Intent intent) {
        System.out.println("  " + intent.getComponent().getShortClassName() + " widgetExtra " + intent.getStringExtra("widgetExtra"));
        // A copy of the preferences before the activity runs, so the values it writes can be told
        // apart afterwards.
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        // Kept for the identity check below, which relies on updates recreating views.
        View widget = launcher.getViewFor(1);
        ShadowMediaPlayer.State state = player == null ? null : player.getState();
        // setup() drives the activity through create, start and resume, as Android would for the
        // trampoline.
        Robolectric.buildActivity(activityClass(intent), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the one activity the trampoline started, if any.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            System.out.println("  started " + started.getComponent().getClassName() + " widgetExtra " + started.getStringExtra("widgetExtra"));
        }
        prefs.getAll().forEach((key, value) -> {
            // New keys count as changed because before.get returns null; keys the activity removed
            // are not reported.
            if (!value.equals(before.get(key))) {
                System.out.println("  recorded " + key + " " + value);
            }
        });
        if (launcher.getViewFor(1) != widget) {
            System.out.println("  widget 1 rebuilt");
        }
        // Reports the player only if one exists and its state moved during this click.
        if (player != null && player.getState() != state) {
            System.out.println("  media player " + player.getState());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must carry an explicit component naming an Activity class on the
            // classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print(View view, String indent) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + describe(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private String describe(View view) {
        StringBuilder s = new StringBuilder(view.getClass().getSimpleName());
        // Views without an id get no resource name.
        if (view.getId() != View.NO_ID) {
            s.append(" ").append(app.getResources().getResourceEntryName(view.getId()));
        }
        s.append(" at ").append(view.getLeft()).append(",").append(view.getTop())
                .append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        if (view instanceof TextView) {
            s.append(" \"").append(((TextView) view).getText()).append("\"");
        }
        // The drawable's intrinsic size, e.g. "picture 4x4" for a 4x4 bitmap.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            s.append(" picture ").append(((ImageView) view).getDrawable().getIntrinsicWidth())
                    .append("x").append(((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        // Rotation is printed only when nonzero.
        if (view.getRotation() != 0) {
            s.append(" rotated ").append(view.getRotation());
        }
        return s.toString();
    }
}
