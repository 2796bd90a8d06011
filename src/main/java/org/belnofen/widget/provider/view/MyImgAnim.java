/*
 * Builds the remote view for an image placed inside a swing or clock animation layout. On API 31
 * and above, the constructor swaps in the animation layout and finds the image child and the
 * container by resource name from the animation's id prefix. For clock hands it also rotates the
 * child to the current time. getId returns that child, so inherited setters act on the image,
 * while setBackWH resizes the container.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

public class MyImgAnim extends MyImg {

    public static final String FIT_XY = "fitXY";
    public static final String FIT_CENTER = "fitCenter";
    public static final String CENTER_CROP = "centerCrop";

    /**
     * Resource id of the image child. It stays 0 below API 31, and getIdentifier also gives 0 when
     * the name is not found.
     */
    private int childId;

    private int layoutId;

    public @Override int getId() {
        return childId;
    }

    public MyImgAnim(Context context, Provider appWidget, String scaleType) {
        super(context, appWidget, scaleType);
    }

    public MyImgAnim(Context context, Provider appWidget, String scaleType, AnimInfo animInfo) {
        this(context, appWidget, scaleType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String idStr = animInfo.getIdStr();
            // The three-argument RemoteViews constructors below give the layout's root view this
            // id, which is how setBackWH reaches it.
            this.layoutId = context.getResources().getIdentifier(idStr+"_layout", "id", context.getPackageName());
            if (animInfo.getAnim().equals("swing")) {
                // For a swing with any other size, or for an animation other than swing and clock,
                // the image layout built by MyImg stays in place.
                if ("small".equals(appWidget.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_small, this.layoutId);
                } else if ("medium".equals(appWidget.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_medium, this.layoutId);
                } else if ("large".equals(appWidget.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_large, this.layoutId);
                }
            } else if (animInfo.getAnim().equals("clock")) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_clock_anim, this.layoutId);
            }
            if (MyImgAnim.FIT_XY.equals(scaleType)) {
                this.childId = context.getResources().getIdentifier(idStr+"_img_fitXY", "id", context.getPackageName());
            } else if (MyImgAnim.CENTER_CROP.equals(scaleType)) {
                this.childId = context.getResources().getIdentifier(idStr+"_img_centerCorp", "id", context.getPackageName());
            } else {
                this.childId = context.getResources().getIdentifier(idStr+"_img_fitCenter", "id", context.getPackageName());
            }
            mRemoteViews.setViewVisibility(this.childId, View.VISIBLE); // 显示

            Integer clockType = animInfo.getClockType();
            if(clockType != null) {
                Calendar calendar = Calendar.getInstance();
                // Example at 15:30:15: hour is 15 % 12 = 3, so hAngle is (0.5 + 3) * 30 = 105,
                // mAngle is (0.25 + 30) * 6 = 181.5 and sAngle is 90. The angle is taken once,
                // when the view is built.
                int hour = (calendar.get(Calendar.HOUR_OF_DAY) % 12);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                // 30°=360°/12, 6°=360°/60, 6°=360°/60
                float hAngle = (minute / 60f + hour) * 30f;
                float mAngle = (second / 60f + minute) * 6f;
                float sAngle = second * 6;
                // clockType 0, 1 and 2 rotate the child as hour, minute and second hand. Any other
                // value leaves it unrotated.
                if(clockType == 0) {
                    mRemoteViews.setFloat(childId, "setRotation", hAngle);
                } else if(1 == clockType) {
                    mRemoteViews.setFloat(childId, "setRotation", mAngle);
                } else if(2 == clockType) {
                    mRemoteViews.setFloat(childId, "setRotation", sAngle);
                }
            }
        }
    }

    public void setBackWH(float rate, int w, int h) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(layoutId, rate*w, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(layoutId, rate*h, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

}
