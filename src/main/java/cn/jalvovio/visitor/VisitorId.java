/*
 * Static entry point that returns the device-derived visitor id from the shared IdProviderImpl
 * singleton.
 */
package cn.jalvovio.visitor;

import android.content.Context;

import cn.jalvovio.visitor.device.IdProviderImpl;

public class VisitorId {
    public static String getVisitorId(Context context) {
        return IdProviderImpl.getInstance(context).getId();
    }
}
