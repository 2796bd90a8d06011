/*
 * Large-size variant: reports "large", which selects the large layout and root, and falls back to
 * the large snapshot layout.
 */
package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * 大尺寸
 */
public class WidgetLargeProvider extends BaseProvider {

    private final static String SIZE = "large";

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_large_snapshot;
    }

    /**
     * @return size
     */
    @Override
    public String getSize() {
        return SIZE;
    }
}
