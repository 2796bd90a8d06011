/*
 * Builds the text view for text and time-clock-digital elements. createView gets the view from
 * newText, which subclasses override. It then fills in either the clock formats or the fixed text.
 * Color, size, kerning, alignment, padding and line settings are applied only for keys that are
 * present.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.view.Gravity;

import com.alibaba.fastjson.JSONArray;

import org.belnofen.widget.provider.view.MyText;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.ScreenUtil;

/**
 * text 与 time-clock-digital（时钟文本，format12、format24 为时间格式）
 */
public class TextParser extends BaseParser {

    protected MyText newText(Context context, String type, int fontStyle) {
        return new MyText(context, provider, type, fontStyle);
    }

    @Override
    protected MyView createView(Context context, ViewData viewData) {
        String type = element.getString("type");
        // fontStyle goes both to the new view and to setText; a missing key gives 0.
        int fontStyle = element.getIntValue("fontStyle");
        MyText text = newText(context, type, fontStyle);
        // A clock element gets its 12-hour and 24-hour formats instead of text, so its text key is
        // never read.
        if ("time-clock-digital".equals(type)) {
            text.setFormat12Hour(element.getString("format12"));
            text.setFormat24Hour(element.getString("format24"));
        } else {
            text.setText(element.getString("text"), fontStyle);
        }
        if (element.containsKey("color")) {
            text.setTextColor(element.getString("color"));
        }
        // getInteger leaves a missing size as null. Kerning is applied only together with a size,
        // because setKerning needs that size as well.
        Integer fontSize = element.getInteger("fontSize");
        if (fontSize != null) {
            // The size is scaled by both the design scale and the screen density.
            text.setTextSize(fontSize, scale, ScreenUtil.getDpi(context));
            if (element.containsKey("kerning")) {
                text.setKerning(element.getFloatValue("kerning"), scale, fontSize);
            }
        }
        // Any other align value, or none, keeps the view's default gravity. Left and right also
        // center vertically, and center centers both ways.
        String align = element.getString("align");
        if ("center".equals(align)) {
            text.setAlign(Gravity.CENTER);
        } else if ("right".equals(align)) {
            text.setAlign(Gravity.END | Gravity.CENTER_VERTICAL);
        } else if ("left".equals(align)) {
            text.setAlign(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        JSONArray padding = element.getJSONArray("padding");
        if (padding != null) {
            // Design units become pixels through scale times density. For example, scale 1.2 and
            // density 2.75 give 3.3 px per unit, so a padding of 10 becomes 33 px. The array must
            // hold at least four entries.
            float px = scale * ScreenUtil.getDpi(context);
            text.setPadding((int) (padding.getFloatValue(0) * px), (int) (padding.getFloatValue(1) * px),
                    (int) (padding.getFloatValue(2) * px), (int) (padding.getFloatValue(3) * px));
        }
        // Line height, line limit and line spacing are each optional, and only lineHeight is
        // scaled.
        if (element.containsKey("lineHeight")) {
            text.setLineHeight(element.getFloatValue("lineHeight"), scale);
        }
        if (element.containsKey("lineLimit")) {
            text.setLineLimit(element.getIntValue("lineLimit"));
        }
        if (element.containsKey("lineSpacing")) {
            text.setLineSpacing(element.getFloatValue("lineSpacing"));
        }
        return text;
    }
}
