/*
 * Builds the image element's view from its src and scaleType, using a picture that ImgManage has
 * already prepared.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.util.Log;

import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * image：src 为图片，scaleType 为 fitXY、centerCrop 或 fitCenter
 */
public class ImageParser extends BaseParser {

    /**
     * Subclasses override this to return an animated image and still keep the src handling of
     * createView.
     */
    protected MyImg newImg(Context context, String scaleType) {
        return new MyImg(context, provider, scaleType);
    }

    @Override
    protected MyView createView(Context context, ViewData viewData) {
        MyImg img = newImg(context, element.getString("scaleType"));
        String src = element.getString("src");
        // If ImgManage did not prepare the src, the image stays empty; this is only logged, and
        // the view is still returned.
        if (!img.setContent(src, viewData.getImgManage())) {
            Log.i(LogTag.WIDGET, "图片未设置:" + src);
        }
        return img;
    }
}
