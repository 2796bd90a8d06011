/*
 * Builds the remote view for a single image, with the layout chosen by scale type, and sets its
 * picture from a URI looked up by name.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.ImgManage;

public class MyImg extends MyFrame {

    public static final String FIT_XY = "fitXY";
    public static final String FIT_CENTER = "fitCenter";
    public static final String CENTER_CROP = "centerCrop";


    public @Override int getId() {
        return R.id.one_image;
    }


    /**
     * FIT_XY and CENTER_CROP select their own layouts. Any other value, including null, falls back
     * to the fit-center layout.
     */
    public MyImg(Context context, Provider appWidget, String scaleType) {
        super(context, appWidget);
        if (FIT_XY.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_fitxy);
        } else if (CENTER_CROP.equals(scaleType)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_centercrop);
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image_fitcenter);
        }
    }


    /**
     * Returns true only when the cache yields a URI and it is set. A null URI or any exception
     * gives false, and the exception message is logged.
     */
    public boolean setContent(String picName, ImgManage imgCache) {
        try {
            Uri uri = imgCache.getPicUri(picName);
            if(uri != null) {
                mRemoteViews.setImageViewUri(getId(), uri);
                return true;
            }
        } catch (Exception e) {
            Log.e(LogTag.WIDGET, "设置图片报错:" + e.getMessage());
        }
        return false;
    }

}
