/*
 * Lazily created, process-wide IdProvider. It keeps the application context from the first caller
 * and recomputes the id through DeviceInfo on every getId call.
 */
package cn.jalvovio.visitor.device;

import android.content.Context;

import cn.jalvovio.visitor.IdProvider;

public class IdProviderImpl implements IdProvider {
    private Context appContext;

    private IdProviderImpl(Context context) {
        if (context != null) {
            // Later callers' contexts are ignored once the instance exists. A null first context
            // leaves appContext null, and getId then returns an empty string.
            appContext = context.getApplicationContext();
        }
    }

    private static IdProvider instance;
    private static final Object LOCK = new Object();

    public static IdProvider getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                synchronized (LOCK) {
                    if (instance == null) {
                        instance = new IdProviderImpl(context);
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public String getId() {
        if (appContext != null) {
            return DeviceInfo.getDeviceId(appContext);
        }
        return "";
    }
}
