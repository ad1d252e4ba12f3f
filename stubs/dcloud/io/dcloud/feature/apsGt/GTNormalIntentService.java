// Stand-in for the web-app runtime's io.dcloud.feature.apsGt.GTNormalIntentService (its push message service).
package io.dcloud.feature.apsGt;

import android.content.Context;

import com.igexin.sdk.GTIntentService;

/** Receives push messages through GTIntentService (see there for the Intent it takes). */
public class GTNormalIntentService extends GTIntentService {

    /** The notification title for the app's push messages: the app's label. */
    public String a(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
