// Stand-in for the web-app runtime's running app (IApp) and its web view (IWebview).
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.util.JSUtil;

/**
 * One web app in one android.webkit.WebView. The page reaches the features through the object
 * added as JavaScript interface "__dcloud" (this object): exec(pluginName, action, jsonArgs).
 * When a page finishes, BRIDGE_JS and then every registered plugin's JS are evaluated in it.
 */
public class WebApp implements IApp, IWebview, IWebAppRootView {

    /**
     * window.__dcloudBridge: callbackId(success, fail) registers a callback in
     * window.__dcloudCallbacks; exec(plugin, action, argsArray) calls the native side and parses
     * its answer; callback(id, data, status, keep) is what JSUtil.execCallback runs.
     */
    static final String BRIDGE_JS = "(function () {\n"
            + "if (window.__dcloudBridge) return;\n"
            + "var seq = 0;\n"
            + "window.__dcloudCallbacks = {};\n"
            + "window.__dcloudBridge = {\n"
            + "  callbackId: function (success, fail) {\n"
            + "    var id = 'cb' + (seq++);\n"
            + "    window.__dcloudCallbacks[id] = {success: success, fail: fail};\n"
            + "    return id;\n"
            + "  },\n"
            + "  exec: function (plugin, action, args) {\n"
            + "    var r = window.__dcloud.exec(plugin, action, JSON.stringify(args || []));\n"
            + "    if (r === null || r === undefined) return r;\n"
            + "    try { return JSON.parse(r); } catch (e) { return r; }\n"
            + "  },\n"
            + "  callback: function (id, data, status, keep) {\n"
            + "    var cb = window.__dcloudCallbacks[id];\n"
            + "    if (!cb) return;\n"
            + "    if (!keep) delete window.__dcloudCallbacks[id];\n"
            + "    var value = data;\n"
            + "    try { value = JSON.parse(data); } catch (e) {}\n"
            + "    var fn = status == " + JSUtil.OK + " ? cb.success : cb.fail;\n"
            + "    if (fn) fn(value);\n"
            + "  }\n"
            + "};\n"
            + "})();\n";

    private final Activity activity;
    private final WebView webView;
    private final IWebviewStateListener stateListener;
    private final IOnCreateSplashView splash;
    private IAppStatusListener statusListener;
    private final Map<ISysEventListener.SysEventType, List<ISysEventListener>> sysEventListeners =
            new HashMap<ISysEventListener.SysEventType, List<ISysEventListener>>();

    WebApp(Activity activity, IWebviewStateListener stateListener, IOnCreateSplashView splash) {
        this.activity = activity;
        this.stateListener = stateListener;
        this.splash = splash;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "__dcloud");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished();
            }
        });
    }

    void start(String url) {
        stateListener.onCallBack(-1, this);
        webView.loadUrl(url);
    }

    private void pageFinished() {
        StringBuilder js = new StringBuilder(BRIDGE_JS);
        for (String api : SDK.sJsApis.values()) {
            js.append(api).append('\n');
        }
        webView.evaluateJavascript(js.toString(), null);
        stateListener.onCallBack(1, this);
        if (splash != null) {
            splash.onCloseSplash();
        }
    }

    /**
     * The page's call of a feature: IFeature.execute(this, action, {jsonArgs}) on the main thread;
     * its answer, or null for an unknown plugin.
     */
    @JavascriptInterface
    public String exec(String pluginName, final String action, final String jsonArgs) {
        final IFeature feature = SDK.sFeatures.get(pluginName);
        if (feature == null) {
            return null;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return feature.execute(this, action, new String[]{jsonArgs});
        }
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return feature.execute(WebApp.this, action, new String[]{jsonArgs});
            }
        });
        activity.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Evaluates the script in this app's web view, on the main thread. */
    public void evalJS(final String js) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    /** Gives the event to the listeners registered for its type; true once one consumed it. */
    public boolean dispatchSysEvent(ISysEventListener.SysEventType type, Object args) {
        List<ISysEventListener> listeners = sysEventListeners.get(type);
        if (listeners == null) {
            return false;
        }
        for (ISysEventListener listener : new ArrayList<ISysEventListener>(listeners)) {
            if (listener.onExecute(type, args)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Its activity resumed: resumes the web view, as the runtime does. This is one of the woven
     * onResume() calls com.mirilin.sdk.AspectApp counts as "an activity is in front".
     */
    public void onResume() {
        webView.onResume();
    }

    /**
     * Its activity is going away: stops the app and destroys the web view. A woven onDestroy()
     * call, which AspectApp counts as "no activity in front".
     */
    public void onDestroy() {
        stop();
        webView.destroy();
    }

    /** Stops the app: onStop listeners, then the status listener's onStop; it is no longer current. */
    public void stop() {
        dispatchSysEvent(ISysEventListener.SysEventType.onStop, null);
        if (statusListener != null) {
            statusListener.onStop();
        }
        SDK.appStopped(this);
    }

    @Override
    public IWebAppRootView obtainWebAppRootView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return webView;
    }

    @Override
    public void setIAppStatusListener(IAppStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        List<ISysEventListener> listeners = sysEventListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<ISysEventListener>();
            sysEventListeners.put(type, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public IApp obtainApp() {
        return this;
    }
}
