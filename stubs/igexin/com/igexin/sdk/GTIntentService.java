// Stand-in for the push SDK's com.igexin.sdk.GTIntentService (the service that receives push messages).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Started with an Intent whose byte[] extra "payload" (EXTRA_PAYLOAD) is a pass-through message:
 * delivers it, on the main thread, by calling onReceiveMessageData(this, message), and catches
 * what that callback throws.
 */
public class GTIntentService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";
    private static final String TAG = "GTIntentService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            GTTransmitMessage message = new GTTransmitMessage();
            message.setPayload(intent.getByteArrayExtra(EXTRA_PAYLOAD));
            try {
                onReceiveMessageData(this, message);
            } catch (Throwable e) {
                Log.w(TAG, "onReceiveMessageData threw", e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The message callback; subclasses override it. This one only logs that it ran. */
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        Log.d(TAG, "onReceiveMessageData");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
