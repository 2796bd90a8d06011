/*
 * Contract between a widget provider and the parsers and views that build its RemoteViews: what
 * layout to use, how to build and update widgets, and the design width and height that parsers
 * scale by.
 */
package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.view.support.ViewData;

/**
 * What the views and parsers use of a widget provider.
 */
public interface Provider {

    String getAppId();

    String getFigmaFilePath();

    /**
     * @return small、medium、large
     */
    String getSize();

    /**
     * @return 无法构建时显示的快照布局
     */
    int getDefaultLayout();

    JSONObject getView(Context context, int appWidgetId);

    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData);

    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    /**
     * 设计稿的宽、高
     */
    int getWidth();

    int getHeight();

    /**
     * Width and height can be changed; ImgAnimParser reads them to size its animation container.
     */
    void setWidth(int width);

    void setHeight(int height);
}
