/*
 * A MyView backed by its own group layout. The constructor inflates that layout into mRemoteViews,
 * and getId names the group's id inside that layout.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;

/**
 * Group container. Subclasses replace the layout with their own.
 */
public class MyGroup extends MyView {

    public @Override int getId() {
        return R.id.one_layout_group;
    }

    public MyGroup(Context context, Provider appWidget) {
        super(context, appWidget);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_group);
    }
}
