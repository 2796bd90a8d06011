package org.belnofen.widget.callback;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.util.ViewUtil;

/**
 * Default click dispatcher. Subclasses override jumpAppList, jumpApp or jumpUrl to change where a
 * click leads.
 */
public abstract class BaseOnWidgetClickCallback {

    /**
     * @param context
     * @param appWidgetId  appWidgetId
     * @param appId        应用id
     * @param click        统一参数，点击态的动作，
     *                     1.空，默认，
     *                     2.app 应用跳转，appId:应用id,dataKey:跳转私有键 url:跳转uri,
     *                     3.request 请求，appId:应用id,dataKey:请求私有键
     *                     4.audio 播放音频
     *                     5.stopAudio 停止播放音频
     * @param size         小组件尺寸，small、medium、large
     * @param url          跳转网址
     * @param dataKey      请求、跳转私有键
     * @param audioSrc     音频
     */
    public void onClick(Context context, int appWidgetId, String appId, String click, String size, String url,
                        String dataKey, String audioSrc) {
        // With no appId the click action is ignored and only jumpAppList runs, which does nothing
        // here.
        if (appId == null || appId.isEmpty()) {
            this.jumpAppList(context, appWidgetId, appId, size, url, dataKey);
        } else {
            // A null or unrecognised click value does nothing. A request records the click first
            // and then refreshes the widget.
            if ("request".equals(click)) {
                ViewUtil.click(context, appWidgetId, appId, dataKey);
                WidgetApi.updateWidget(context, appWidgetId);
            } else if ("app".equals(click) || "otherApp".equals(click)) {
                ViewUtil.jump(context, appWidgetId, appId, dataKey, url);
                // A missing or empty url, or one starting with "#visionwidget", opens the app
                // directly; any other url goes through jumpUrl.
                if (url == null || url.isEmpty() || url.startsWith("#visionwidget")) {
                    this.jumpApp(context, appWidgetId, appId, size, url, dataKey);
                } else {
                    this.jumpUrl(context, appWidgetId, appId, size, url, dataKey);
                }
            } else if ("audio".equals(click)) {
                WidgetApi.playMedia(context, audioSrc);
            } else if ("stopAudio".equals(click)) {
                WidgetApi.stopMedia(context);
            }
        }
    }

    /**
     * 指定app列表
     *
     * @param context
     * @param appWidgetId
     * @param appId
     * @param size
     * @param url
     * @param dataKey
     */
    public void jumpAppList(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {

    }

    /**
     * 跳转指定app
     *
     * @param context
     * @param appWidgetId appWidgetId
     * @param appId       应用id
     * @param size        小组件尺寸，small、medium、large
     * @param url         跳转网址
     * @param dataKey     跳转私有键
     */
    public void jumpApp(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        // This opens this package's own launch activity, not the app named by appId; appId only
        // travels in the extra. If the package has no launcher activity, nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            JSONObject appConfig = new JSONObject();
            appConfig.put("appId", appId);
            appConfig.put("size", size);
            appConfig.put("appWidgetId", appWidgetId);
            appConfig.put("url", url);
            appConfig.put("dataKey", dataKey);
            intent.putExtra("widgetExtra", appConfig.toJSONString());
            // NEW_TASK allows starting from a non-activity context. REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转指定url
     *
     * @param context
     * @param appWidgetId appWidgetId
     * @param appId       应用id
     * @param size        小组件尺寸，small、medium、large
     * @param url         跳转网址
     * @param dataKey     跳转私有键
     */
    public void jumpUrl(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        // By default a URL jump is the same app launch, with the url passed in the extra.
        jumpApp(context, appWidgetId, appId, size, url, dataKey);
    }
}
