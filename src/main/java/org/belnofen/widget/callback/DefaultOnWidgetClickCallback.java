package org.belnofen.widget.callback;

/**
 * The callback used when the app names none in its manifest, or the named class cannot be loaded.
 */
public class DefaultOnWidgetClickCallback extends BaseOnWidgetClickCallback {
}
