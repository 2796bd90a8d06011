/*
 * Robolectric tests, drawn with native graphics, that check the views a small widget provider
 * builds from element JSON. Each test passes element JSON to viewData, which wraps it in a 170 x
 * 170 view whose layout follows the elements' key order. render then turns that view into
 * RemoteViews, inflates them and collects the shown element views. setUp must bind widget id 9 and
 * give its size first, because viewData and render both build for id 9. Every test shares the same
 * application, widget manager and provider instance.
 */
package org.belnofen.widget.provider.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.WidgetSmallProvider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ImgManage;
import org.belnofen.widget.provider.view.support.ViewData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Element views as the small provider builds them from a view of the given elements, on a
 * 170 x 170 dp widget (scale 1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseParserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    private final WidgetSmallProvider provider = new WidgetSmallProvider();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has a new cache dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // get(null) reads sCache as a static field, and setAccessible lets reflection reach it
        // despite its access modifier.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Binding id 9 to WidgetSmallProvider makes the manager report widget 9 as belonging to
        // this provider.
        shadowOf(manager).bindAppWidgetId(9, new ComponentName(app, WidgetSmallProvider.class));
        Bundle options = new Bundle();
        // A minimum width and maximum height of 170 match the view's 170 x 170 frame, which gives
        // the scale of 1.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 170);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 170);
        manager.updateAppWidgetOptions(9, options);
    }

    /** A view whose layout lists the elements in order, with its pictures scanned. */
    private ViewData viewData(String elements) {
        // OrderedField keeps the elements in their text order, so keySet below yields the order
        // the test wrote them in.
        JSONObject view = JSON.parseObject("{\"frame\":{\"width\":170,\"height\":170},\"elements\":" + elements + "}",
                Feature.OrderedField);
        JSONArray layout = new JSONArray();
        // Each element id becomes one layout entry, for example {"a":…,"b":…} gives
        // [{"eId":"a"},{"eId":"b"}].
        view.getJSONObject("elements").keySet().forEach(eId -> layout.add(new JSONObject().fluentPut("eId", eId)));
        view.put("layout", layout);
        ImgManage imgManage = new ImgManage(app, provider, 9);
        // Images are scanned at the frame's size before the ViewData is built around the same
        // ImgManage.
        imgManage.scanImg(view, 170, 170);
        return new ViewData(view, imgManage);
    }

    /** The shown element views, in the order the layout adds them. */
    private List<View> render(String elements) {
        // apply with no parent inflates the RemoteViews into real views, so the tests can read
        // their orientation, text, flip interval and rotation.
        ViewGroup inner = provider.buildRemoteViews(app, manager, 9, viewData(elements)).apply(app, null)
                .findViewById(R.id.one_layout_relative);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < inner.getChildCount(); i++) {
            View child = inner.getChildAt(i);
            // an anim container shows one of its children
            for (int j = 0; child.getId() == R.id.clock_layout && j < 4; j++) {
                if (((ViewGroup) inner.getChildAt(i)).getChildAt(j).getVisibility() == View.VISIBLE) {
                    child = ((ViewGroup) inner.getChildAt(i)).getChildAt(j);
                }
            }
            views.add(child);
        }
        return views;
    }

    @Test
    public void eachTypeHasItsViewAndUnknownOnesNone() {
        String[] types = {"text", "time-clock-digital", "image", "gif", "linear", "frame", "group", "anim-image", "anim-text"};
        String[] views = {"MyText", "MyText", "MyImg", "MyGif", "MyLinear", "MyFrame", "MyGroup", "MyImgAnim", "MyTextAnim"};
        for (int i = 0; i < types.length; i++) {
            // Only the type changes between the nine element bodies.
            ViewData viewData = viewData("{\"e\":{\"type\":\"" + types[i] + "\",\"anim\":\"clock\",\"idStr\":\"clock\",\"frames\":[]}}");
            // The parser is called directly at scale 1f, without rendering, so only the returned
            // view class is checked.
            MyView view = BaseParser.getParser(app, 9, "e", viewData, 1f, provider).parse(app, viewData);
            assertEquals(types[i], views[i], view.getClass().getSimpleName());
        }
        ViewData unknown = viewData("{\"e\":{\"type\":\"video\"}}");
        // An unknown type and an id that is absent from the elements both give no parser.
        assertNull(BaseParser.getParser(app, 9, "e", unknown, 1f, provider));
        assertNull(BaseParser.getParser(app, 9, "missing", unknown, 1f, provider));
        // A linear element without orientation lays out horizontally, and orientation 1 lays out
        // vertically.
        List<View> linear = render("{\"h\":{\"type\":\"linear\"},\"v\":{\"type\":\"linear\",\"orientation\":1}}");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) linear.get(0)).getOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) linear.get(1)).getOrientation());
    }

    @Test
    public void aFailingElementIsSkippedAndTheRestRender() {
        // "big" is not a number, so only the bad element fails, and the good one still renders on
        // its own.
        List<View> views = render("{\"bad\":{\"type\":\"text\",\"text\":\"bad\",\"fontSize\":\"big\"},"
                + "\"good\":{\"type\":\"text\",\"text\":\"good\",\"x\":10,\"width\":50,\"height\":20}}");
        assertEquals(1, views.size());
        assertEquals("good", ((TextView) views.get(0)).getText().toString());
    }

    @Test
    public void frameRateBucketsAndAMissingFrame() {
        String gif = "{\"type\":\"gif\",\"frames\":[\"demo/f1.png\",\"demo/none.png\",\"demo/f3.png\"],\"frameRate\":";
        // The four gifs share the same frames and differ only in their rates: 15, 16, 24 and 25.
        List<View> views = render("{\"a\":" + gif + "15},\"b\":" + gif + "16},\"c\":" + gif + "24},\"d\":" + gif + "25}}");
        int[] intervals = new int[4];
        for (int i = 0; i < 4; i++) {
            intervals[i] = ((ViewFlipper) views.get(i)).getFlipInterval();
            // demo/none.png yields no frame, so the three listed frames leave two children.
            assertEquals(2, ((ViewFlipper) views.get(i)).getChildCount());
        }
        // 1000 ms / 15, 24, 24, 30 frames
        assertArrayEquals(new int[]{67, 42, 42, 33}, intervals);
    }

    @Test
    public void clockHandsPointAtTheTime() {
        // replace puts type, anim, idStr and src before each clockType, turning h, m and s into
        // anim-image clock hands of types 0, 1 and 2.
        String hands = "{\"h\":{\"clockType\":0},\"m\":{\"clockType\":1},\"s\":{\"clockType\":2}}"
                .replace("{\"clockType", "{\"type\":\"anim-image\",\"anim\":\"clock\",\"idStr\":\"clock\",\"src\":\"demo/hour.png\",\"clockType");
        float[] expected;
        float[] angles = new float[3];
        // The time is read before and after rendering, and the loop retries when a second passed
        // in between, so expected and rendered angles come from the same second.
        do {
            expected = angles(Calendar.getInstance());
            List<View> views = render(hands);
            for (int i = 0; i < 3; i++) {
                angles[i] = views.get(i).getRotation();
            }
        } while (!Arrays.equals(expected, angles(Calendar.getInstance())));
        assertArrayEquals(expected, angles, 0f);
    }

    /** 15:30:15 gives 105, 181.5 and 90 degrees. */
    private static float[] angles(Calendar now) {
        // Calendar.HOUR counts 0 to 11, so 15:30:15 reads h=3: (3+0.5)*30=105, (30+0.25)*6=181.5,
        // 15*6=90.
        int h = now.get(Calendar.HOUR), m = now.get(Calendar.MINUTE), s = now.get(Calendar.SECOND);
        return new float[]{(h + m / 60f) * 30, (m + s / 60f) * 6, s * 6};
    }
}
