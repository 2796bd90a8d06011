/*
 * Base wrapper around one RemoteViews tree and a target view id. Subclasses build mRemoteViews in
 * their constructors and override getId to name the view that every setter here acts on. Size and
 * position setters scale the given dp values by rate, apply them only on API 31 and above, and
 * record the scaled values for the getters. setUrl attaches a click that opens one of two
 * activities, with the element's data packed as JSON.
 */
package org.belnofen.widget.provider.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.WidgetJumpActivity;
import org.belnofen.widget.WidgetRequestActivity;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ColorUtil;

public class MyView {

    /**
     * These hold the last scaled size and margins applied. They stay 0, or keep their previous
     * value, when the setters run below API 31.
     */
    private float H;

    private float W;

    private float X;

    private float Y;

    protected Context mContext;

    protected Provider provider;

    protected RemoteViews mRemoteViews;

    protected MyView() {}

    public MyView(Context mContext, Provider provider) {
        this.mContext = mContext;
        this.provider = provider;
    }

    /**
     * Returns 0, so a subclass must override it for the setters to reach a real view.
     */
    public int getId() {
        return 0;
    }

    public RemoteViews remoteView() {
        return mRemoteViews;
    }

    /**
     * Width is rate * w in dp. For example, rate 1.5 and w 100 set 150 dp and store 150 in W.
     * Below API 31 nothing is applied or stored.
     */
    public void setW(float rate, float w) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(getId(), rate*w, TypedValue.COMPLEX_UNIT_DIP);
            W = rate*w;
        }
    }

    public void setH(float rate, float h) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutHeight(getId(), rate*h, TypedValue.COMPLEX_UNIT_DIP);
            H = rate*h;
        }
    }

    public void setWH(float rate, float w, float h) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(getId(), rate*w, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(getId(), rate*h, TypedValue.COMPLEX_UNIT_DIP);
            W = rate*w;
            H = rate*h;
        }
    }

    /**
     * Sizes the view to the provider's full width and height, each scaled by rate.
     */
    public void setFullScreen(float rate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(getId(), provider.getWidth()*rate, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(getId(), provider.getHeight()*rate, TypedValue.COMPLEX_UNIT_DIP);
            W = provider.getWidth()*rate;
            H = provider.getHeight()*rate;
        }
    }

    /**
     * Position is applied as a left margin here and as a top margin in setY, both scaled by rate.
     */
    public void setX(float rate, float x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x*rate, TypedValue.COMPLEX_UNIT_DIP);
            X = x*rate;
        }
    }

    public void setY(float rate, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y*rate, TypedValue.COMPLEX_UNIT_DIP);
            Y = y*rate;
        }
    }

    public void setXY(float rate, float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x*rate, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y*rate, TypedValue.COMPLEX_UNIT_DIP);
            X = x*rate;
            Y = y*rate;
        }
    }

    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }

    public float getW() {
        return W;
    }

    public float getH() {
        return H;
    }


    // 透明度, 区间[0, 1]， 0-完全透明，1-不透明
    public void setOpacity(float alpha) {
        mRemoteViews.setFloat(getId(), "setAlpha", alpha);
    }

    public void setBackgroundColor(String hexColor) {
        mRemoteViews.setInt(getId(), "setBackgroundColor", ColorUtil.hexStr2Rgb(hexColor));
    }

    public void setBackgroundColor(int rgb) {
        mRemoteViews.setInt(getId(), "setBackgroundColor", rgb);
    }

    /**
     * Fields missing from url come back null from getString. With a null or empty click value, the
     * view gets no click handler.
     */
    public void setUrl(int appWidgetId, JSONObject url) {
        String click = url.getString("click");
        String dataKey = url.getString("dataKey");
        String u = url.getString("url");
        String audioSrc = url.getString("audioSrc");
        if(click != null && !click.isEmpty()) {
            Intent intent;
            // Only the click value "request" goes to WidgetRequestActivity. Every other non-empty
            // value opens WidgetJumpActivity.
            if("request".equals(click)) {
                intent = new Intent(this.mContext, WidgetRequestActivity.class);
            } else {
                intent = new Intent(this.mContext, WidgetJumpActivity.class);
            }
            this.putExtraData(intent, provider.getAppId(), provider.getSize(), appWidgetId, u, dataKey, click, audioSrc);
            // REORDER_TO_FRONT brings an already running instance of the activity forward instead
            // of starting another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The request code follows the click data, so views with different data never share a
            // pending intent. With FLAG_UPDATE_CURRENT, a match would replace the earlier extras.
            // The platform requires a mutability flag from API 31.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, intent.getStringExtra("widgetExtra").hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            mRemoteViews.setOnClickPendingIntent(getId(), pendingIntent);
        }
    }

    /**
     * All values travel as one JSON string under widgetExtra, which setUrl then reads back to hash
     * for the request code.
     */
    private void putExtraData(Intent intent, String appid, String size, int appWidgetId,
                              String url, String dataKey, String click, String audioSrc) {
        JSONObject widgetExtra = new JSONObject();
        widgetExtra.put("appId", appid);
        widgetExtra.put("size", size);
        widgetExtra.put("appWidgetId", appWidgetId);
        widgetExtra.put("url", url);
        widgetExtra.put("dataKey", dataKey);
        widgetExtra.put("click", click);
        widgetExtra.put("audioSrc", audioSrc);
        intent.putExtra("widgetExtra", widgetExtra.toJSONString());
    }

}
