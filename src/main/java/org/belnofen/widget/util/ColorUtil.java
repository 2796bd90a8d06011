package org.belnofen.widget.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * @param hexStr #RRGGBB 或 #AARRGGBB
     * @return 颜色值
     */
    public static int hexStr2Rgb(String hexStr) {
        return Color.parseColor(hexStr);
    }
}
