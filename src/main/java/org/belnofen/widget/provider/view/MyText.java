/*
 * Builds the remote view for a text element: a clock text layout for the time-clock-digital type,
 * or a plain text layout otherwise. It styles that view through RemoteViews setters, several
 * called by method name, on the id from getId. A subclass that overrides getId redirects every
 * setter here to another view.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ColorUtil;
import org.belnofen.widget.util.ScreenUtil;

public class MyText extends MyView {

    public @Override int getId() {
        return R.id.one_text;
    }


    public MyText(Context context, Provider appWidget, String type, int fontWeight) {
        super(context, appWidget);
        // For the clock type, fontWeight 1 picks a bold layout, 2 an italic one and anything else
        // the plain clock layout. Every other type uses the plain text layout and ignores
        // fontWeight.
        if ("time-clock-digital".equals(type)) {
            if(1 == fontWeight) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_bold);
            } else if(2 == fontWeight) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_italic);
            } else {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock);
            }
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
        }
    }


    /*
     * text: 文本
     * fontStyle: 0标准样式 1粗体 2斜体 3粗斜体
     */
    public void setText(String text, int fontStyle) {
        // Styled text goes through Html.fromHtml, so newlines are turned into <br> first, and
        // markup characters inside text are parsed rather than shown. Style 0 or any unknown value
        // sets the raw string.
        if(fontStyle == 2) {
            String input = ("<i>"+text+" </i>").replace("\n","<br>");
            Spanned spanned = Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
            mRemoteViews.setTextViewText(getId(), spanned);
        } else if(fontStyle == 1) {
            String input = ("<b>"+text+"</b>").replace("\n","<br>");
            Spanned spanned = Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
            mRemoteViews.setTextViewText(getId(), spanned);
        } else if(fontStyle == 3) {
            String input = ("<i><b>"+text+" </b></i>").replace("\n","<br>");
            Spanned spanned = Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
            mRemoteViews.setTextViewText(getId(), spanned);
        } else {
            mRemoteViews.setTextViewText(getId(), text);
        }
    }

    public void setFormat12Hour(String format) {
        mRemoteViews.setCharSequence(getId(), "setFormat12Hour", format);
    }

    public void setFormat24Hour(String format) {
        mRemoteViews.setCharSequence(getId(), "setFormat24Hour", format);
    }

    public void setTextColor(String color) { // 如#fffff
        mRemoteViews.setTextColor(getId(), ColorUtil.hexStr2Rgb(color));
    }

    public void setTextColor(int color) {
        mRemoteViews.setTextColor(getId(), color);
    }

    /**
     * The size is in pixels. For example, size 14, rate 1 and px 2.5 give 35 px.
     */
    public void setTextSize(float size, float rate, float px) {
        mRemoteViews.setTextViewTextSize(getId(), TypedValue.COMPLEX_UNIT_PX, size*rate*px);
    }

    public void setAlign(int align) {
        mRemoteViews.setInt(getId(), "setGravity", align);
    }

    public void setPadding(int l, int t, int r, int b) {
        mRemoteViews.setViewPadding(getId(), l, t, r, b);
    }

    // 行高
    public void setLineHeight(float lineHeight, float rate) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number, so a
        // product of 4.5 becomes 5.
        int dpi = (int) (lineHeight * ScreenUtil.getDpi(mContext) * rate + 0.5f);
        mRemoteViews.setInt(getId(), "setLineHeight", dpi);
    }


    // 字间距, 按字号换算为字符宽度的倍数
    public void setKerning(float kerning, float rate, Integer size) {
        // For example, kerning 2, rate 1 and size 20 give 0.1. size must be non-null, because it
        // is unboxed, and non-zero.
        mRemoteViews.setFloat(getId(), "setLetterSpacing", kerning*rate/size);
    }

    public void setLineLimit(int lineLimit) {
        mRemoteViews.setInt(getId(), "setMaxLines", lineLimit);
    }

    public void setLineSpacing(float lineSpacing) { }

}
