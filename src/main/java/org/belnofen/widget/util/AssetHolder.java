/*
 * Reads a JSON layout file from the app's assets.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.config.LogTag;

import java.io.InputStream;

public class AssetHolder {

    /**
     * @param context
     * @param path    assets下的布局文件路径
     * @return 布局文件对象，文件不存在或无法解析时返回null
     */
    public static JSONObject getLayoutJSON(Context context, String path) {
        // A missing file and invalid JSON both reach the catch, are logged at info level and
        // return null; the stream is closed either way.
        try (InputStream in = context.getAssets().open(path)) {
            return JSON.parseObject(in, JSONObject.class);
        } catch (Exception e) {
            Log.i(LogTag.WIDGET, "读取布局文件失败:" + path + " " + e);
            return null;
        }
    }
}
