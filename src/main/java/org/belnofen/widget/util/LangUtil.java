/*
 * Returns the language code of the first locale in the current configuration.
 */
package org.belnofen.widget.util;

import android.content.Context;

public class LangUtil {

    /**
     * @return 当前语言，如 en、zh，与布局文件的语言节点同名
     */
    public static String getLang(Context context) {
        // getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
