// Stand-in for the web-app runtime's io.dcloud.feature.aps.PushMessage (one push message).
package io.dcloud.feature.aps;

import android.os.Bundle;

public class PushMessage {
    private final String message;
    private final String appid;
    private final String title;

    /** message: the payload text; appid: the app it is for; title: its notification title. */
    public PushMessage(String message, String appid, String title) {
        this.message = message;
        this.appid = appid;
        this.title = title;
    }

    /** The fields under the keys "message", "appid" and "title". */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("appid", appid);
        bundle.putString("title", title);
        return bundle;
    }
}
