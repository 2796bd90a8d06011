/*
 * Parser for frame elements: it only creates an empty MyFrame, so parse adds just the keys that
 * every element has.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import org.belnofen.widget.provider.view.MyFrame;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * frame：只有各元素共有的键
 */
public class FrameParser extends BaseParser {

    @Override
    protected MyView createView(Context context, ViewData viewData) {
        return new MyFrame(context, provider);
    }
}
