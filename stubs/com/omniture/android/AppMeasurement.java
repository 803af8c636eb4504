/*
 * Stand-in for the web analytics SDK's page-view tracker (AppMeasurement), which the older program
 * (com.qualalia.controller.OmnitureController) uses. It sends nothing anywhere: each track() call
 * writes the hit it would have sent (report suite, page name, channel) to the log under the tag
 * "AppMeasurement".
 */
package com.omniture.android;

import android.app.Application;
import android.util.Log;

public class AppMeasurement {

    public String account;
    public String pageName;
    public String pageURL;
    public String channel;
    public String currencyCode;
    public String trackingServer;
    public boolean debugTracking;

    private final Application app;

    public AppMeasurement(Application app) {
        this.app = app;
    }

    /** Records one page view with the fields as they are now. */
    public void track() {
        Log.i("AppMeasurement", "page view: pageName=" + pageName + " channel=" + channel
                + " account=" + account + " server=" + trackingServer + " app=" + app.getPackageName());
    }
}
