/*
 * Parser for linear elements. The orientation key goes to MyLinear, and a missing key reads as 0,
 * the horizontal default.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import org.belnofen.widget.provider.view.MyLinear;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * linear：orientation 0 横向（默认），1 竖向
 */
public class LinearParser extends BaseParser {

    @Override
    protected MyView createView(Context context, ViewData viewData) {
        return new MyLinear(context, provider, element.getIntValue("orientation"));
    }
}
