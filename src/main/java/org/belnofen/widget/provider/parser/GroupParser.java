/*
 * Parser for group elements: it only creates an empty MyGroup, so parse adds just the keys that
 * every element has.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import org.belnofen.widget.provider.view.MyGroup;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * group：只有各元素共有的键
 */
public class GroupParser extends BaseParser {

    @Override
    protected MyView createView(Context context, ViewData viewData) {
        return new MyGroup(context, provider);
    }
}
