/*
 * Image parser for anim-image elements. It swaps in MyImgAnim, which carries the element's
 * animation keys, and sizes its container to the provider's design width and height.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyImgAnim;
import org.belnofen.widget.provider.view.support.AnimInfo;

/**
 * anim-image：swing 或 clock 动画里的图片，其余键同 image
 */
public class ImgAnimParser extends ImageParser {

    @Override
    protected MyImg newImg(Context context, String scaleType) {
        // AnimInfo reads anim, idStr and clockType from the element only when asked.
        MyImgAnim img = new MyImgAnim(context, provider, scaleType, new AnimInfo(element));
        // 动画容器铺满设计稿，图片按 x、y 摆放在其中
        img.setBackWH(scale, provider.getWidth(), provider.getHeight());
        return img;
    }
}
