/*
 * An ImgManage serves one appWidgetId. Its uris map is the state that scanImg fills and getPicUri
 * reads, so scanImg has to run before the parsers or GifInfo ask for a picture. Files go into the
 * cache's widget_img folder with the widget id in each name, and every home app found gets read
 * access to each Uri. Each instance prepares a name at most once after it succeeds.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pictures of one widget. scanImg copies each picture that the view names (an asset path in an
 * element's "src" or "frames") into the cache, scaled down to fit the widget, and getPicUri hands
 * its content Uri, which the home apps may read.
 */
public class ImgManage {

    private final Context context;

    private final Provider provider;

    private final int appWidgetId;

    /**
     * Only names that were prepared successfully are kept, so a name that failed stays out and is
     * tried again on a later scanImg.
     */
    private final Map<String, Uri> uris = new HashMap<>();

    public ImgManage(Context context, Provider provider, int appWidgetId) {
        this.context = context;
        this.provider = provider;
        this.appWidgetId = appWidgetId;
    }

    /**
     * Runs where it is called: the provider calls it from its background task.
     *
     * @param view      视图对象，为null时没有图片
     * @param maxHeight 组件高 dp
     * @param minWidth  组件宽 dp
     */
    public void scanImg(JSONObject view, int maxHeight, int minWidth) {
        // A null view, or a view without elements, leaves the map as it was.
        if (view == null || view.getJSONObject("elements") == null) {
            return;
        }
        float dpi = ScreenUtil.getDpi(context);
        // Each value is cast to JSONObject, so every entry of elements must be an object.
        for (Object value : view.getJSONObject("elements").values()) {
            JSONObject element = (JSONObject) value;
            List<String> names = new ArrayList<>();
            if (element.getString("src") != null) {
                names.add(element.getString("src"));
            }
            JSONArray frames = element.getJSONArray("frames");
            if (frames != null) {
                // An element may have both src and frames, and all of their names go into one
                // list.
                names.addAll(frames.toJavaList(String.class));
            }
            for (String name : names) {
                // The map is never cleared, so a name prepared earlier is reused without reading
                // the asset again.
                if (!uris.containsKey(name)) {
                    // The widget's size in dp times the density gives the box in pixels; for
                    // example, 170 dp at density 2.75 is 467.5 px.
                    Uri uri = prepare(name, minWidth * dpi, maxHeight * dpi);
                    if (uri != null) {
                        uris.put(name, uri);
                    }
                }
            }
        }
        Log.i(LogTag.WIDGET, provider.getSize() + " appWidgetId:" + appWidgetId + " 图片:" + uris.keySet());
    }

    private Uri prepare(String name, float width, float height) {
        try (InputStream in = context.getAssets().open(name)) {
            // An asset that cannot be decoded gives a null bitmap; the exception that follows is
            // caught below, and the name gets no Uri.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // 大于组件的图片按比例缩小到组件以内
            float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
            // Example: a 935x500 bitmap in a 467.5x467.5 box gets scale min(0.5, 0.935) = 0.5 and
            // becomes 467x250. A picture already inside the box has a scale of 1 or more and is
            // kept as it is. Math.max keeps each side at least 1 px.
            if (scale > 0 && scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            // The file name joins the widget id and the asset path with '/' turned into '_'; for
            // example, id 12 and img/a.png give 12_img_a.png. Widgets therefore do not share
            // files, and no subfolders are needed.
            File file = new File(new File(context.getCacheDir(), "widget_img"), appWidgetId + "_" + name.replace('/', '_'));
            // mkdirs creates widget_img the first time it is needed.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority is the package name plus .widget.fileprovider and must match the
            // FileProvider entry in the manifest; a file outside its configured paths makes this
            // call throw.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".widget.fileprovider", file);
            // 组件由桌面显示，桌面需要读取权限
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            // Grants are made per package and per Uri, so each picture is granted separately to
            // each home app found.
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
                context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return uri;
        } catch (Exception e) {
            // Any failure, from a missing asset to the file write, is logged and gives null.
            Log.e(LogTag.WIDGET, "图片准备失败:" + name + " " + e);
            return null;
        }
    }

    /**
     * @return 图片的Uri，未知的图片返回null
     */
    public Uri getPicUri(String name) {
        // This is null before scanImg has run, and for any name that failed.
        return uris.get(name);
    }
}
