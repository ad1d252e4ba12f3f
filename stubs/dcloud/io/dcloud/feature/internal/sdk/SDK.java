// Stand-in for the web-app runtime's io.dcloud.feature.internal.sdk.SDK (the embedding API).
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * Keeps the registered features (plugin name -> IFeature) and plugin JS, starts web apps and
 * knows the current one.
 */
public class SDK {

    public enum IntegratedMode {
        WEBAPP
    }

    static final Map<String, IFeature> sFeatures = new HashMap<String, IFeature>();
    /** Plugin name -> its JS, injected into each page in registration order. */
    static final Map<String, String> sJsApis = new LinkedHashMap<String, String>();
    private static ICore sCore;
    private static IApp sCurrentApp;

    public static void initSDK(ICore core) {
        sCore = core;
    }

    /** Registers every feature listed in assets/data/dcloud_properties.xml (feature name -> value class). */
    public static void requestAllFeature() {
        try {
            InputStream in = sCore.obtainContext().getAssets().open("data/dcloud_properties.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                        registerFeature(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Registers the feature class under the plugin name and keeps its JS for the pages. */
    public static void registerJsApi(String name, String className, String js) {
        registerFeature(name, className);
        sJsApis.put(name, js);
    }

    /**
     * Makes the app, whose main view is a new WebView, as the current app, hands its IWebview to
     * the listener (-1), then loads webRoot + "/www/index.html?arguments=" + the encoded args.
     * When the page has finished the listener gets 1 and the splash is closed.
     */
    public static IApp startWebApp(Activity activity, String webRoot, String args, IWebviewStateListener listener, IOnCreateSplashView splash) {
        WebApp app = new WebApp(activity, listener, splash);
        sCurrentApp = app;
        app.start(webRoot + "/www/index.html?arguments=" + Uri.encode(args));
        return app;
    }

    public static IApp obtainCurrentApp() {
        return sCurrentApp;
    }

    static void appStopped(IApp app) {
        if (sCurrentApp == app) {
            sCurrentApp = null;
        }
    }

    private static void registerFeature(String name, String className) {
        try {
            IFeature feature = (IFeature) Class.forName(className).newInstance();
            feature.init(null, name);
            sFeatures.put(name, feature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
