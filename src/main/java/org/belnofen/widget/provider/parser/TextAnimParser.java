/*
 * Text parser for anim-text elements. Only newText changes, returning MyTextAnim with the
 * element's AnimInfo, so TextParser.createView still applies every text key.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import org.belnofen.widget.provider.view.MyText;
import org.belnofen.widget.provider.view.MyTextAnim;
import org.belnofen.widget.provider.view.support.AnimInfo;

/**
 * anim-text：swing 或 clock 动画里的文本，其余键同 text
 */
public class TextAnimParser extends TextParser {

    @Override
    protected MyText newText(Context context, String type, int fontStyle) {
        return new MyTextAnim(context, provider, type, fontStyle, new AnimInfo(element));
    }
}
