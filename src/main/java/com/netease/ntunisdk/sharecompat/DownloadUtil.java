/*
 * Fetches a URL over HttpURLConnection and streams the body into a new file in the external files
 * dir. It returns the absolute path, or null on any exception. The name joins a fixed prefix, the
 * current millisecond time and the URL's last path segment, so repeated downloads of one URL get
 * separate files.
 */
package com.netease.ntunisdk.sharecompat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a remote video into the app's external files dir, where the share FileProvider
 * serves it from.
 */
public class DownloadUtil {

    private static final String TAG = "DownloadUtil";

    private final Context context;

    public DownloadUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns the full path of the downloaded file, or null when the download failed.
     */
    public String downloadVideo(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL ending in /clip.mp4 gives a name ending _<millis>_clip.mp4; a URL with no path
        // segment ends in video.mp4.
        File file = new File(context.getExternalFilesDir(null), "uni_share_compat_video_cached_"
                + System.currentTimeMillis() + "_" + (TextUtils.isEmpty(name) ? "video.mp4" : name));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Both streams close before the path is returned; an error status (400 and up) makes
            // getInputStream throw, which lands in the catch.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            UniSdkUtils.d(TAG, "downloadVideo -> " + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "downloadVideo -> " + url + ", e: " + e.getMessage());
            // Deletes any partial file, so a failed download leaves nothing behind; the finally
            // block disconnects on both success and failure.
            file.delete();
            return null;
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
