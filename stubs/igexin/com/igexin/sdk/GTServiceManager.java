// Stand-in for the push SDK's com.igexin.sdk.GTServiceManager.
package com.igexin.sdk;

import android.app.Activity;
import android.content.Intent;

public class GTServiceManager {
    private static final GTServiceManager sInstance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return sInstance;
    }

    /** Starts (or wakes) the push service, PushService. */
    public void onActivityCreate(Activity activity) {
        activity.startService(new Intent(activity, PushService.class));
    }
}
