/*
 * Medium-size variant: reports "medium", which selects the medium layout and root, and falls back
 * to the medium snapshot layout.
 */
package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * 中尺寸
 */
public class WidgetMediumProvider extends BaseProvider {

    private final static String SIZE = "medium";

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_medium_snapshot;
    }

    /**
     * @return size
     */
    @Override
    public String getSize() {
        return SIZE;
    }
}
