/*
 * Reads the class name of the widget click callback from the app's manifest meta-data.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WidgetApiUtil {

    /**
     * 应用在 AndroidManifest 的 application 下用此 meta-data 给出点击回调的类名
     */
    public static final String ON_WIDGET_CLICK_CALLBACK = "org.belnofen.widget.OnWidgetClickCallback";

    /**
     * @return 点击回调的类名，没有配置时返回""
     */
    public static String getOnWidgetClickCallback(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled. A missing key, missing meta-data
            // or an unknown package all give the empty string, never null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(ON_WIDGET_CLICK_CALLBACK);
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
