// Stand-in for the web-app runtime's io.dcloud.EntryProxy (the runtime entry an activity drives).
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.internal.sdk.WebApp;

/**
 * Runs the core for one activity and passes that activity's events on to the current app when
 * the app belongs to it.
 */
public class EntryProxy implements ICore {
    private final Activity activity;
    private final ICore.ICoreStatusListener listener;

    private EntryProxy(Activity activity, ICore.ICoreStatusListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(activity, listener);
    }

    @Override
    public Context obtainContext() {
        return activity;
    }

    /**
     * Asks for the splash (splashView, else the status listener when it makes splashes), then
     * calls the status listener's onCoreReady and onCoreInitEnd.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splashView) {
        if (splashView == null && listener instanceof IOnCreateSplashView) {
            splashView = (IOnCreateSplashView) listener;
        }
        if (splashView != null) {
            splashView.onCreateSplash(activity);
        }
        listener.onCoreReady(this);
        listener.onCoreInitEnd(this);
    }

    /** Gives the event to the app's listeners for that type; true when one consumed it. */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        WebApp app = appOf(activity);
        return app != null && app.dispatchSysEvent(type, args);
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
        onActivityExecute(activity, ISysEventListener.SysEventType.onConfigurationChanged, Integer.valueOf(orientation));
    }

    /** Stops and destroys the activity's app (see WebApp.onDestroy), then stops the core. */
    public void onStop(Activity activity) {
        WebApp app = appOf(activity);
        if (app != null) {
            app.onDestroy();
        }
        listener.onCoreStop();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        onActivityExecute(activity, ISysEventListener.SysEventType.onNewIntent, intent);
    }

    public void onPause(Activity activity) {
        onActivityExecute(activity, ISysEventListener.SysEventType.onPause, null);
    }

    /** Resumes the activity's app (see WebApp.onResume), then passes the event on. */
    public void onResume(Activity activity) {
        WebApp app = appOf(activity);
        if (app != null) {
            app.onResume();
        }
        onActivityExecute(activity, ISysEventListener.SysEventType.onResume, null);
    }

    private static WebApp appOf(Activity activity) {
        IApp app = SDK.obtainCurrentApp();
        if (app instanceof WebApp && ((WebApp) app).getActivity() == activity) {
            return (WebApp) app;
        }
        return null;
    }
}
