/*
 * Static helpers for the widget code. updateWidget asks the widget's own provider to redraw one
 * widget through the standard update broadcast. playMedia and stopMedia share one static
 * MediaPlayer, and playMedia releases the old player before it makes a new one.
 */
package org.belnofen.widget.api;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import org.belnofen.widget.config.LogTag;
import org.belnofen.widget.util.LogUtil;

public class WidgetApi {

    /**
     * 同一时间只播放一个音频
     */
    private static MediaPlayer mediaPlayer;

    /**
     * 由组件所属的 provider 刷新该组件
     */
    public static void updateWidget(Context context, int appWidgetId) {
        // For an id that AppWidgetManager does not know, the info is null and nothing is sent.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (info == null) {
            Log.i(LogTag.WIDGET, "appWidgetId does not exist:" + appWidgetId);
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Setting the component makes the broadcast explicit, so only the provider that owns this
        // widget receives it, and it carries just this one id.
        intent.setComponent(info.provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(intent);
    }

    /**
     * 播放音频，先停止正在播放的
     *
     * @param audioSrc 音频地址
     */
    public static void playMedia(Context context, String audioSrc) {
        stopMedia(context);
        Log.i(LogTag.WIDGET, "playMedia:" + audioSrc);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioSrc);
            // prepareAsync returns at once and playback starts in the prepared callback, so
            // playMedia does not wait while audioSrc loads.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(LogTag.WIDGET, "播放音频失败:" + LogUtil.errorMsg(e));
        }
    }

    /**
     * 停止并释放音频
     */
    public static void stopMedia(Context context) {
        if (mediaPlayer != null) {
            Log.i(LogTag.WIDGET, "stopMedia");
            // stop is called only while the player is playing; release then frees it in any state,
            // and clearing the field makes a second stopMedia do nothing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
