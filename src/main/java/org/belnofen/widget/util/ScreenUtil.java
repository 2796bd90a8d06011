package org.belnofen.widget.util;

import android.content.Context;

public class ScreenUtil {

    /**
     * 设计稿放进组件的缩放比例，取宽、高两个比例中较小的一个，整个设计稿都能放下。
     * 例如 170x170 的设计稿放进 204x220dp 的组件，比例为 1.2。
     *
     * @param width        设计稿宽
     * @param height       设计稿高
     * @param widgetWidth  组件宽 dp
     * @param widgetHeight 组件高 dp
     */
    public static float getScale(int width, int height, int widgetWidth, int widgetHeight) {
        return Math.min((float) widgetWidth / width, (float) widgetHeight / height);
    }

    /**
     * @return 屏幕密度，1dp对应的像素数，如 440dpi 的屏幕为 2.75
     */
    public static float getDpi(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
