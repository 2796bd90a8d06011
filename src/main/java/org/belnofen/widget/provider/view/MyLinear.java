/*
 * Builds the remote view for a linear layout container, horizontal by default or vertical when
 * asked.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;

public class MyLinear extends MyGroup {

    public static final int HORIZONTAL = 0; // 横向摆放
    public static final int VERTICAL = 1; // 竖向摆放

    private int mOrientation = HORIZONTAL;

    /**
     * The horizontal and vertical layouts are both addressed through this one id, so inherited
     * setters work for either.
     */
    public @Override int getId() {
        return R.id.one_layout_linear;
    }


    public MyLinear(Context context, Provider appWidget) {
        super(context, appWidget);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
    }


    public MyLinear(Context context, Provider appWidget, int mOrientation) {
        super(context, appWidget);
        this.mOrientation = mOrientation;
        // Any orientation other than HORIZONTAL, not just VERTICAL, yields the vertical layout.
        if(mOrientation == HORIZONTAL) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_v);
        }
    }


}
