// Stand-in for the web-app runtime's io.dcloud.application.DCloudApplication.
package io.dcloud.application;

import android.app.Application;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import io.dcloud.common.util.BaseInfo;

/** On create, reads the boot app id (appid of assets/data/dcloud_control.xml) into BaseInfo.sDefaultBootApp. */
public class DCloudApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            InputStream in = getAssets().open("data/dcloud_control.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "appid") != null) {
                        BaseInfo.sDefaultBootApp = parser.getAttributeValue(null, "appid");
                        break;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
