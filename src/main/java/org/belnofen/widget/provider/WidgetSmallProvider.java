/*
 * Small-size variant: reports "small", which selects the small layout and root, and falls back to
 * the small snapshot layout.
 */
package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * 小尺寸
 */
public class WidgetSmallProvider extends BaseProvider {

    private final static String SIZE = "small";

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_small_snapshot;
    }

    /**
     * @return size
     */
    @Override
    public String getSize() {
        return SIZE;
    }

}
