/*
 * Builds the remote view for an animated image. On API 31 and above, the constructor replaces
 * MyImg's static image layout with a flipper layout chosen by the GIF's frame rate. setContent
 * then adds one image child per frame to that flipper. Below API 31 the inherited static image
 * layout stays, and setContent adds nothing.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.GifInfo;

public class MyGif extends MyImg {

    /**
     * Kept so that setContent can pick the per-frame image layout that matches the scale type
     * given at construction.
     */
    private String scaleType;


    /**
     * Size and position setters inherited from MyView act on the flipper on API 31 and above, and
     * on the static image below that.
     */
    public @Override int getId() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? R.id.frame_anim_flipper : super.getId();
    }


    public MyGif(Context context, Provider appWidget, String scaleType, GifInfo imgInfo) {
        super(context, appWidget, scaleType);
        this.scaleType = scaleType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Frame rate picks the layout: 15 or less gives the 15 layout, above 15 up to 24 gives
            // the 24 layout, and anything higher gives the 30 layout. For example, 20 falls into
            // the 24 layout.
            if (imgInfo.getFrameRate() <= 15) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_frame_anim_15);
            } else if (imgInfo.getFrameRate() <= 24){
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_frame_anim_24);
            } else {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_frame_anim_30);
            }
        }
    }


    public boolean setContent(GifInfo imgInfo) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Each frame gets its own single-image RemoteViews, added to the flipper in index
                // order.
                for(int i=0; i<imgInfo.getFrameCount(); i++) {
                    RemoteViews remoteViews = null;
                    if (MyImg.FIT_XY.equals(scaleType)) {
                        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_fitxy);
                    } else if (MyImg.CENTER_CROP.equals(scaleType)) {
                        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_centercrop);
                    } else {
                        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.one_image_match_fitcenter);
                    }
                    Uri uri = imgInfo.getUri(i);
                    // A frame without a URI is logged and skipped, and the method still returns
                    // true.
                    if(uri != null) {
                        remoteViews.setImageViewUri(R.id.one_image, uri);
                        mRemoteViews.addView(getId(), remoteViews);
                    } else {
                        Log.e(LogTag.WIDGET, "i="+i+">uriList.size");
                    }
                }
                return true;
            }
        } catch (Exception e) {
            Log.e(LogTag.WIDGET, "设置图片报错:" + e.getMessage());
        }
        // Reached below API 31, or when building any frame throws.
        return false;
    }

}
