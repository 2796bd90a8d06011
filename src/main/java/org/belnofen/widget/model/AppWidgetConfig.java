/*
 * Serializable holder that pairs an app id with a free-form extra string; both fields stay null
 * until set.
 */
package org.belnofen.widget.model;

import java.io.Serializable;

public class AppWidgetConfig implements Serializable {

    private String appId;

    private String extra;

    public String getAppId() {
        return appId;
    }

    public String getExtra() {
        return extra;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
