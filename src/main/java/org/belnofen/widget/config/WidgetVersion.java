/*
 * Holds the widget SDK version as a plain integer constant.
 */
package org.belnofen.widget.config;

public class WidgetVersion {
    /**
     * sdk的版本号
     */
    public static final int SDK_VERSION = 2;
}
