/*
 * Pairs a widget's view object with the ImgManage that holds its pictures, so parsers get both
 * from one argument. Either one can be replaced after construction.
 */
package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONObject;

/**
 * 视图对象及其图片
 */
public class ViewData {

    private JSONObject view;

    private ImgManage imgManage;

    public ViewData(JSONObject view, ImgManage imgManage) {
        this.view = view;
        this.imgManage = imgManage;
    }

    public JSONObject getView() {
        return view;
    }

    public void setView(JSONObject view) {
        this.view = view;
    }

    public ImgManage getImgManage() {
        return imgManage;
    }

    public void setImgManage(ImgManage imgManage) {
        this.imgManage = imgManage;
    }
}
