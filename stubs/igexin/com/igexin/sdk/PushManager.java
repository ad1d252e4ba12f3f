// Stand-in for the push SDK's com.igexin.sdk.PushManager.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager sInstance = new PushManager();
    private Class<?> pushActivity;

    public static PushManager getInstance() {
        return sInstance;
    }

    /** Remembers the activity the push SDK uses to start or wake its service. */
    public void registerPushActivity(Context context, Class<?> activityClass) {
        pushActivity = activityClass;
    }

    /** The activity last given to registerPushActivity. */
    public Class<?> getPushActivity() {
        return pushActivity;
    }
}
