/*
 * Builds home-screen widget views from a JSON layout description and pushes them, for subclasses
 * that supply getSize and getDefaultLayout. onUpdate calls update, which loads each widget's view
 * JSON off the main thread through getView and prescans its images with ImgManage. It then hands
 * the result to updateAppWidget on the main thread. updateAppWidget skips ids no longer bound to
 * this provider class and asks buildRemoteViews for the views, falling back to the snapshot layout
 * when that returns null. buildRemoteViews picks the size layout, stores the frame size in width
 * and height, scales it to the widget and adds one view per layout element through BaseParser.
 * Below Android 12 the provider disables itself instead.
 */
package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.R;
import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.provider.parser.BaseParser;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ImgManage;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.AssetHolder;
import org.belnofen.widget.util.LangUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.ScreenUtil;
import org.belnofen.widget.util.ViewUtil;

public abstract class BaseProvider extends AppWidgetProvider implements Provider {

    /**
     * The provider itself, handed to ImgManage so image handling can reach it.
     */
    protected BaseProvider mProvider = BaseProvider.this;

    /**
     * Design width and height of the last frame built, set in buildRemoteViews and read back
     * through the getters when scaling.
     */
    private int width;

    private int height;

    /**
     * @return 应用id
     */
    @Override
    public String getAppId() {
        // Subclasses override this; the value names the layout asset file and is passed to
        // ViewUtil.getView.
        return "";
    }

    /**
     * @return 布局文件路径
     */
    @Override
    public String getFigmaFilePath() {
        // For example, an app id of weather gives the asset path weather.json.
        return this.getAppId() + ".json";
    }

    /**
     * @param context
     * @param appWidgetId
     * @return 视图对象
     */
    @Override
    public JSONObject getView(Context context, int appWidgetId) {
        // Sends the concrete provider class name along with app id and size, so the lookup can
        // tell the size variants apart.
        return ViewUtil.getView(context, appWidgetId, this.getAppId(), this.getSize(), getClass().getName());
    }

    /**
     * 构建组件视图
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetId
     * @return 无法构建则返回null
     */
    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {
        // 检查Android版本是否符合，最低版本为Android 12
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.i(LogTag.WIDGET, "Android版本过低:" + Build.VERSION.SDK_INT);
            return null;
        }

        // 视图页
        RemoteViews views;
        // Only small, medium and large have layouts; any other size returns null, and
        // updateAppWidget then shows the snapshot layout.
        if ("small".equals(this.getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(this.getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(this.getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i(LogTag.WIDGET, "不正确的size:" + this.getSize());
            return null;
        }

        // 视图对象
        if (viewData.getView() == null || viewData.getView().isEmpty()) {
            // figma布局文件对象
            JSONObject layout = AssetHolder.getLayoutJSON(context, this.getFigmaFilePath());
            // The asset is read only when the caller supplied no view JSON; a missing asset
            // returns null and so leads to the snapshot layout.
            if (layout == null) {
                Log.i(LogTag.WIDGET, "没有找到对应布局文件" + this.getFigmaFilePath());
                return null;
            }
            String lang = LangUtil.getLang(context);
            // Uses the block for the current language if present, else the block named by
            // defaultLanguage. For example, with keys defaultLanguage "en" and "en" only, a lang
            // of "fr" uses the "en" block.
            JSONObject rootFrame = layout.containsKey(lang) ? layout.getJSONObject(lang) : layout.getJSONObject(layout.getString("defaultLanguage"));
            JSONObject view = rootFrame.getJSONObject("view");
            if (view == null) {
                Log.i(LogTag.WIDGET, "布局文件view为空");
                return null;
            }
            // Images in the asset view are scanned here with the same widget options update uses,
            // and both results are stored in viewData so the parsers below see them.
            ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
            imgManage.scanImg(view, appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT),
                    appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
            );
            viewData.setView(view);
            viewData.setImgManage(imgManage);
        }

        // 视图对象框
        JSONObject frame = viewData.getView().getJSONObject("frame");
        this.setWidth(frame.getInteger("width"));
        this.setHeight(frame.getInteger("height"));

        // Max height and min width are the same options passed to scanImg, so images and layout
        // are fitted against one size.
        int widgetHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int widgetWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        float scale = ScreenUtil.getScale(this.getWidth(), this.getHeight(), widgetWidth, widgetHeight);
        // 内嵌layout
        RemoteViews oneLayout = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        oneLayout.removeAllViews(R.id.one_layout_relative);
        // Example: a frame 170 wide with a scale of 1.5 gives a container 255dp wide; height uses
        // the same factor, so the frame keeps its proportions.
        oneLayout.setViewLayoutWidth(R.id.one_layout_relative, this.getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
        oneLayout.setViewLayoutHeight(R.id.one_layout_relative, this.getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);

        // 根layout
        JSONArray list = viewData.getView().getJSONArray("layout");
        // Each root element is tried on its own, so one that throws is logged and the rest are
        // still drawn; views it had already added stay.
        for (int i = 0; i < list.size(); i++) {
            try {
                this.addLayout(context, appWidgetId, list.getJSONObject(i), viewData, scale, oneLayout);
            } catch (Exception e) {
                Log.e(LogTag.WIDGET, "解析UI对象失败:" + LogUtil.errorMsg(e));
            }
        }

        int id;
        if ("small".equals(this.getSize())) {
            id = R.id.widget_small_root;
        } else if ("medium".equals(this.getSize())) {
            id = R.id.widget_medium_root;
        } else if ("large".equals(this.getSize())) {
            id = R.id.widget_large_root;
        } else {
            Log.i(LogTag.WIDGET, "不正确的size:" + this.getSize());
            return null;
        }
        // Clearing the size root first keeps repeated updates from stacking old content under the
        // new container.
        views.removeAllViews(id);
        views.addView(id, oneLayout);

        return views;
    }

    /**
     * Parses one element with the parser that BaseParser.getParser picks from its eId and adds the
     * result to the single relative container, then walks its children depth-first. Every element
     * lands flat in that container, so the order of addition decides stacking: by default later
     * views draw above earlier ones. Children are skipped when the parent has no parser or yields
     * no remote view, and an exception in a child stops the walk for that root element.
     */
    private void addLayout(Context context, int appWidgetId, JSONObject layoutObj, ViewData viewData,
                           float scale, RemoteViews oneLayout) {
        BaseParser baseParser = BaseParser.getParser(context, appWidgetId, layoutObj.getString("eId"), viewData, scale, this);
        if (baseParser != null) {
            MyView myView = baseParser.parse(context, viewData);
            if (myView != null && myView.remoteView() != null) {
                oneLayout.addView(R.id.one_layout_relative, myView.remoteView());
                JSONArray children = layoutObj.getJSONArray("children");
                if (children != null && !children.isEmpty()) {
                    for (int i = 0; i < children.size(); i++) {
                        addLayout(context, appWidgetId, children.getJSONObject(i), viewData, scale, oneLayout);
                    }
                }
            }
        }
    }

    /**
     * Below Android 12 the provider disables its own component without killing the app and skips
     * super, so no onUpdate runs; from Android 12 broadcasts are handled normally.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 兼容Android 12以下版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ComponentName componentName = new ComponentName(context, this.getClass());
            context.getPackageManager().setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.update(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Starts one AsyncTask per id; the id is copied into a final local so the background and
     * main-thread halves refer to the same widget.
     */
    @Override
    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            final int appWidgetId = appWidgetIds[i];
            new AsyncTask<Integer, Integer, ViewData>() {

                @Override
                protected ViewData doInBackground(Integer... integers) {
                    // Runs off the main thread, so the view JSON load and image scan don't block
                    // the UI; the result reaches updateAppWidget through onPostExecute, which runs
                    // on the main thread.
                    JSONObject view = getView(context, appWidgetId);
                    ImgManage imgManage = new ImgManage(context, BaseProvider.this.mProvider, appWidgetId);
                    imgManage.scanImg(view, appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT),
                            appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                    );
                    // When view is non-empty, buildRemoteViews uses it and skips the asset layout;
                    // otherwise it loads the asset.
                    return new ViewData(view, imgManage);
                }

                @Override
                protected void onPostExecute(ViewData viewData) {
                    updateAppWidget(context, appWidgetManager, appWidgetId, viewData);
                }
            }.execute(0);
        }
    }

    /**
     * 更新组件
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetId
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                 ViewData viewData) {
        // The ids are read again at post time because the widget may have been removed while its
        // task ran; if none remain, nothing is updated.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        boolean isContain = false;
        for (int id : appWidgetIds) {
            if (id == appWidgetId) {
                isContain = true;
                break;
            }
        }
        if (isContain) {
            Log.i(LogTag.WIDGET, "update appWidgetId:" + appWidgetId);
            RemoteViews views = buildRemoteViews(context, appWidgetManager, appWidgetId, viewData);
            if (views == null) {
                Log.i(LogTag.WIDGET, "default layout");
                // A null build result, whether from old Android, a bad size, a missing asset or an
                // empty view, becomes the size's static snapshot layout.
                views = new RemoteViews(context.getPackageName(), getDefaultLayout());
            }
            // Only this one widget is updated, not every id of the provider.
            appWidgetManager.updateAppWidget(new int[]{appWidgetId}, views);
        } else {
            Log.i(LogTag.WIDGET, "appWidgetId does not exist:" + appWidgetId);
        }
    }

    /**
     * @return 宽度
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * @return 高度
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * @param width 宽度
     */
    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param height 高度
     */
    @Override
    public void setHeight(int height) {
        this.height = height;
    }
}
