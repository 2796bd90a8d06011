/*
 * Builds the remote view for text placed inside a swing or clock animation layout. On API 31 and
 * above, it replaces the text layout built by MyText with the animation layout, then resolves and
 * shows the text child by resource name from the animation's id prefix. For clock hands it also
 * rotates that child to the current time.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

public class MyTextAnim extends MyText {

    /**
     * getId returns this child, so every MyText setter styles the text inside the animation rather
     * than a standalone view.
     */
    private int childId;

    private int layoutId;

    public @Override int getId() {
        return childId;
    }

    public MyTextAnim(Context context, Provider appWidget, String type, int fontStyle, AnimInfo animInfo) {
        // The superclass first builds the plain or clock text layout, which is replaced below on
        // API 31 and above.
        super(context, appWidget, type, fontStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String idStr = animInfo.getIdStr();

            // Passed to the three-argument RemoteViews constructors, which give the animation
            // layout's root this id.
            this.layoutId = context.getResources().getIdentifier(idStr+"_layout", "id", context.getPackageName());
            // A swing with an unlisted size, or an animation other than swing and clock, keeps the
            // layout from MyText.
            if (animInfo.getAnim().equals("swing")) {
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

            this.childId = context.getResources().getIdentifier(idStr+"_text", "id", context.getPackageName());
            mRemoteViews.setViewVisibility(this.childId, View.VISIBLE); // 显示
            Integer clockType = animInfo.getClockType();
            if(clockType != null) {
                Calendar calendar = Calendar.getInstance();
                // Example at 9:45:30: hAngle is (0.75 + 9) * 30 = 292.5, mAngle is (0.5 + 45) * 6
                // = 273 and sAngle is 180. clockType values 0, 1 and 2 pick these in turn.
                int hour = (calendar.get(Calendar.HOUR_OF_DAY) % 12);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                // 30°=360°/12, 6°=360°/60, 6°=360°/60
                float hAngle = (minute / 60f + hour) * 30f;
                float mAngle = (second / 60f + minute) * 6f;
                float sAngle = second * 6;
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

}
