/*
 * Reads the per-widget config that the app stores in the widget's options and returns it as a
 * JSONObject.
 */
package org.belnofen.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.model.AppWidgetConfig;

public class AppUtil {

    /**
     * 应用把 AppWidgetConfig 以此键放进组件的 options（AppWidgetManager.updateAppWidgetOptions）
     */
    public static final String APP_WIDGET_CONFIG = "appWidgetConfig";

    /**
     * @return 组件的配置（appId、extra），没有配置时返回null
     */
    public static JSONObject getAppWidgetConfig(Context context, int appWidgetId) {
        // Only an AppWidgetConfig under this key counts; anything else, or nothing, gives null.
        // JSON.toJSON turns the config's properties into keys.
        Object config = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId).getSerializable(APP_WIDGET_CONFIG);
        if (config instanceof AppWidgetConfig) {
            return (JSONObject) JSON.toJSON(config);
        }
        return null;
    }
}
