/*
 * Turns an exception into its stack-trace text for log messages.
 */
package org.belnofen.widget.util;

import android.util.Log;

public class LogUtil {

    /**
     * @return 异常及其堆栈
     */
    public static String errorMsg(Exception e) {
        return Log.getStackTraceString(e);
    }
}
