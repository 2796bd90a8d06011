package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONObject;

/**
 * 元素的动画：anim 为 swing 或 clock，idStr 为动画布局里 view id 的前缀，clockType 为时钟指针（0时 1分 2秒）
 */
public class AnimInfo {

    private final JSONObject element;

    public AnimInfo(JSONObject element) {
        this.element = element;
    }

    public String getAnim() {
        return element.getString("anim");
    }

    public String getIdStr() {
        return element.getString("idStr");
    }

    public Integer getClockType() {
        return element.getInteger("clockType");
    }
}
