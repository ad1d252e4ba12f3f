// Stand-in for the web-app runtime's io.dcloud.common.util.BaseInfo.
package io.dcloud.common.util;

import android.content.Context;

public class BaseInfo {
    /** The boot app id; DCloudApplication sets it from assets/data/dcloud_control.xml. */
    public static String sDefaultBootApp = null;

    /** This build is never the Qihoo helper build. */
    public static boolean isForQihooHelper(Context context) {
        return false;
    }
}
