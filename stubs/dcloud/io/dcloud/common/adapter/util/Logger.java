// Stand-in for the web-app runtime's io.dcloud.common.adapter.util.Logger.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
