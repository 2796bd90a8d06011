/*
 * Turns a widget click into an action without showing any UI: on resume it reads the "widgetExtra"
 * JSON string from its launch intent, picks a click handler and passes the click fields to it,
 * then finishes. The handler class name comes from WidgetApiUtil, and an empty name or any failure
 * to load it gives DefaultOnWidgetClickCallback. When the extra has no appId, the one in the
 * widget's stored config from AppUtil is used. The other lifecycle overrides only log.
 */
package org.belnofen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;
import org.belnofen.widget.callback.DefaultOnWidgetClickCallback;
import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.util.AppUtil;
import org.belnofen.widget.util.WidgetApiUtil;

public class WidgetJumpActivity extends Activity {

    /**
     * The activity itself, used as the Context for the handler lookup, the stored-config lookup
     * and the click callback.
     */
    private Context context = WidgetJumpActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onCreate");
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Log.i(LogTag.WIDGET, "WidgetJumpActivity setContentView");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onResume");
        Intent intent = getIntent();
        // Without this extra there is nothing to dispatch, and the activity only finishes.
        String widgetExtraString = intent.getStringExtra("widgetExtra");
        if (widgetExtraString != null) {
            JSONObject widgetExtra = JSONObject.parseObject(widgetExtraString);
            String appId = widgetExtra.getString("appId");
            String size = widgetExtra.getString("size");
            String url = widgetExtra.getString("url");
            Integer appWidgetId = widgetExtra.getInteger("appWidgetId");
            String dataKey = widgetExtra.getString("dataKey");
            String click = widgetExtra.getString("click");
            String audioSrc = widgetExtra.getString("audioSrc");
            BaseOnWidgetClickCallback onWidgetClickCallback;
            try {
                // A null name also ends up in the catch below, because isEmpty throws, so the
                // default handler is used.
                String s = WidgetApiUtil.getOnWidgetClickCallback(context);
                if (s.isEmpty()) {
                    onWidgetClickCallback = new DefaultOnWidgetClickCallback();
                } else {
                    // The named class must extend BaseOnWidgetClickCallback and have an accessible
                    // no-argument constructor; otherwise the cast or instantiation throws and the
                    // default handler is used.
                    onWidgetClickCallback = (BaseOnWidgetClickCallback) (Class.forName(s).newInstance());
                }
            } catch (Exception e) {
                onWidgetClickCallback = new DefaultOnWidgetClickCallback();
            }
            Log.i(LogTag.WIDGET, "call " + onWidgetClickCallback.getClass().getName());
            // A click with no appId still gets routed by using the widget's stored config; if that
            // is missing too, BaseOnWidgetClickCallback.onClick sends the click to jumpAppList.
            if (appId == null || appId.isEmpty()) {
                JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
                if (appWidgetConfig != null && !appWidgetConfig.isEmpty()) {
                    appId = appWidgetConfig.getString("appId");
                }
            }
            onWidgetClickCallback.onClick(context, appWidgetId, appId, click, size, url, dataKey, audioSrc);
        }
        // Runs whether or not an extra was handled, so the activity closes right after each
        // resume.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onRestart");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onPostResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onPause");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(LogTag.WIDGET, "WidgetJumpActivity onStop");
    }
}
