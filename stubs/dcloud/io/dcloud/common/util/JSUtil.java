// Stand-in for the web-app runtime's io.dcloud.common.util.JSUtil.
package io.dcloud.common.util;

import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.WebApp;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    /** The value as a JavaScript string literal. */
    public static String wrapJsVar(String value) {
        return JSONObject.quote(value);
    }

    /**
     * Runs, in that web view, the page callback registered under callbackId: its success
     * function when status is OK, else its fail function, with data (parsed as JSON when it is
     * JSON). keepCallback keeps it registered for later calls.
     */
    public static void execCallback(IWebview webview, String callbackId, String data, int status, boolean keepCallback) {
        ((WebApp) webview).evalJS("window.__dcloudBridge.callback(" + wrapJsVar(callbackId) + ","
                + wrapJsVar(data) + "," + status + "," + keepCallback + ");");
    }
}
