/*
 * Loads a widget's view object from assets, and records clicks and jumps. getView resolves the app
 * id, falling back to the config in the widget's options. It reads <appId>.json and picks the node
 * for the current language, or else the node named by defaultLanguage. click and jump keep only
 * the latest record for each widget in private preferences.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.config.LogTag;

public class ViewUtil {

    /**
     * 记录点击、跳转的 SharedPreferences
     */
    public static final String PREFS = "widget_sdk";

    /**
     * @param appId     为空时取组件配置的appId
     * @param size      小组件尺寸
     * @param className 组件类名
     * @return 当前语言（没有则为 defaultLanguage）的视图对象，没有时返回null
     */
    public static JSONObject getView(Context context, int appWidgetId, String appId, String size, String className) {
        // An app id passed in takes precedence; the widget config is read only when the id is null
        // or empty.
        if (appId == null || appId.isEmpty()) {
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            appId = appWidgetConfig == null ? null : appWidgetConfig.getString("appId");
        }
        Log.i(LogTag.WIDGET, className + " " + size + " appWidgetId:" + appWidgetId + " appId:" + appId);
        // With no id from either source there is no layout to load.
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        JSONObject layout = AssetHolder.getLayoutJSON(context, appId + ".json");
        if (layout == null) {
            return null;
        }
        String lang = LangUtil.getLang(context);
        // Example: with language fr, and a layout holding only en and zh with defaultLanguage en,
        // the en node is used. A missing node gives null.
        JSONObject rootFrame = layout.containsKey(lang) ? layout.getJSONObject(lang) : layout.getJSONObject(layout.getString("defaultLanguage"));
        return rootFrame == null ? null : rootFrame.getJSONObject("view");
    }

    /**
     * 记录组件的请求点击
     */
    public static void click(Context context, int appWidgetId, String appId, String dataKey) {
        JSONObject record = new JSONObject();
        record.put("appId", appId);
        record.put("dataKey", dataKey);
        record.put("time", System.currentTimeMillis());
        // The key holds the widget id, so each new record replaces that widget's previous one.
        save(context, "click_" + appWidgetId, record);
    }

    /**
     * 记录组件的跳转
     */
    public static void jump(Context context, int appWidgetId, String appId, String dataKey, String url) {
        JSONObject record = new JSONObject();
        record.put("appId", appId);
        record.put("dataKey", dataKey);
        record.put("url", url);
        record.put("time", System.currentTimeMillis());
        save(context, "jump_" + appWidgetId, record);
    }

    private static void save(Context context, String key, JSONObject record) {
        Log.i(LogTag.WIDGET, key + ":" + record);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The record is stored as JSON text, and apply writes it in the background.
        sp.edit().putString(key, record.toJSONString()).apply();
    }
}
