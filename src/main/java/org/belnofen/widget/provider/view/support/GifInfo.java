/*
 * Holds a gif element's frame names and frame rate, and maps a frame index to the Uri that
 * ImgManage prepared for that name.
 */
package org.belnofen.widget.provider.view.support;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 帧动画：frames 为各帧图片，frameRate 为每秒帧数
 */
public class GifInfo {

    private final JSONArray frames;

    private final int frameRate;

    private final ImgManage imgManage;

    public GifInfo(JSONObject element, ImgManage imgManage) {
        this.frames = element.getJSONArray("frames");
        // A missing frameRate reads as 0.
        this.frameRate = element.getIntValue("frameRate");
        this.imgManage = imgManage;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * The element must have a frames array, because a missing key leaves this field null.
     */
    public int getFrameCount() {
        return frames.size();
    }

    /**
     * @return 第 i 帧图片，没有准备好时返回null
     */
    public Uri getUri(int i) {
        // i must be below getFrameCount.
        return imgManage.getPicUri(frames.getString(i));
    }
}
