/*
 * Shared log tag for the widget code's Log calls, so their output filters together.
 */
package org.belnofen.widget.config;

public class LogTag {
    public final static String WIDGET = "[widget_sdk]";
}
