/*
 * Builds the gif element's view. GifInfo pairs the frame names and rate with the widget's prepared
 * pictures, and MyGif shows them. On older Android the view falls back to the first frame as a
 * still picture.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.os.Build;

import org.belnofen.widget.provider.view.MyGif;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.GifInfo;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * gif：frames 为各帧图片，frameRate 为每秒帧数，scaleType 同 image
 */
public class GifParser extends BaseParser {

    @Override
    protected MyView createView(Context context, ViewData viewData) {
        // GifInfo keeps only names, and each frame's Uri comes from the ImgManage, so a frame that
        // scanImg did not prepare gives null.
        GifInfo gifInfo = new GifInfo(element, viewData.getImgManage());
        MyGif gif = new MyGif(context, provider, element.getString("scaleType"), gifInfo);
        // The fallback runs only when setContent fails, the device is below API 31 and frames
        // exist, so getString(0) never reads an empty list.
        if (!gif.setContent(gifInfo) && Build.VERSION.SDK_INT < Build.VERSION_CODES.S && gifInfo.getFrameCount() > 0) {
            // 低于 API 31 没有翻页器，静态图片显示第一帧
            gif.setContent(element.getJSONArray("frames").getString(0), viewData.getImgManage());
        }
        return gif;
    }
}
