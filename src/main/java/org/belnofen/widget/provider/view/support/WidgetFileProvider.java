package org.belnofen.widget.provider.view.support;

import android.support.v4.content.FileProvider;

/**
 * Serves the widget pictures to the widget host. Its own class keeps its manifest entry apart from
 * any other FileProvider of the app.
 */
public class WidgetFileProvider extends FileProvider {
}
