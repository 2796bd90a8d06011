/*
 * Turns one entry of the view's elements map into a MyView. getParser looks the entry up by id,
 * picks a subclass from its type string and fills the shared fields. parse then has that subclass
 * build the typed view through createView, and applies the position, size, background, opacity and
 * url that any element may carry. Parsers must come from getParser, because one built any other
 * way has a null element.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * Builds the view of one element of the view's "elements". Each element type has its parser; the
 * parser makes the view and applies its own keys, and parse applies the keys that every element has.
 */
public abstract class BaseParser {

    protected JSONObject element;

    protected int appWidgetId;

    /**
     * Every design-unit value the parser sets is multiplied by this factor.
     */
    protected float scale;

    protected Provider provider;

    /**
     * @param eId   元素id
     * @param scale 设计稿到dp的缩放比例
     * @return 元素类型对应的解析器，找不到元素或类型未知时返回null
     */
    public static BaseParser getParser(Context context, int appWidgetId, String eId, ViewData viewData, float scale,
                                       Provider provider) {
        // A view with no elements map and an id that the map does not hold both end in the same
        // null return.
        JSONObject elements = viewData.getView().getJSONObject("elements");
        JSONObject element = elements == null ? null : elements.getJSONObject(eId);
        if (element == null) {
            Log.i(LogTag.WIDGET, "没有找到元素:" + eId);
            return null;
        }
        BaseParser parser;
        // String.valueOf turns a missing type into the text "null", which falls to default instead
        // of making the switch throw.
        switch (String.valueOf(element.getString("type"))) {
            // Both types share TextParser, which checks the type again to choose between clock
            // formats and fixed text.
            case "text":
            case "time-clock-digital":
                parser = new TextParser();
                break;
            case "image":
                parser = new ImageParser();
                break;
            case "gif":
                parser = new GifParser();
                break;
            case "linear":
                parser = new LinearParser();
                break;
            case "frame":
                parser = new FrameParser();
                break;
            case "group":
                parser = new GroupParser();
                break;
            case "anim-image":
                parser = new ImgAnimParser();
                break;
            case "anim-text":
                parser = new TextAnimParser();
                break;
            default:
                Log.i(LogTag.WIDGET, "不支持的元素类型:" + element.getString("type"));
                return null;
        }
        // The fields are set after construction, so subclasses need no constructor; createView
        // reads them later.
        parser.element = element;
        parser.appWidgetId = appWidgetId;
        parser.scale = scale;
        parser.provider = provider;
        return parser;
    }

    /**
     * 构建元素视图：类型自己的内容，再加位置、尺寸（或铺满）、背景色、透明度和点击
     */
    public MyView parse(Context context, ViewData viewData) {
        MyView view = createView(context, viewData);
        // fullScreen takes precedence, and width and height are then ignored.
        if (element.getBooleanValue("fullScreen")) {
            view.setFullScreen(scale);
        } else {
            view.setWH(scale, element.getFloatValue("width"), element.getFloatValue("height"));
        }
        // Position is set in both size modes; a missing x or y reads as 0.
        view.setXY(scale, element.getFloatValue("x"), element.getFloatValue("y"));
        // Each optional key is applied only when it is present, so otherwise the view keeps its
        // own default.
        if (element.containsKey("backgroundColor")) {
            view.setBackgroundColor(element.getString("backgroundColor"));
        }
        if (element.containsKey("opacity")) {
            view.setOpacity(element.getFloatValue("opacity"));
        }
        if (element.containsKey("url")) {
            // The url object is tied to this appWidgetId for the element's click.
            view.setUrl(appWidgetId, element.getJSONObject("url"));
        }
        return view;
    }

    /**
     * Subclasses build the typed view and apply their own keys; element, scale and provider are
     * already set when this runs.
     */
    protected abstract MyView createView(Context context, ViewData viewData);
}
