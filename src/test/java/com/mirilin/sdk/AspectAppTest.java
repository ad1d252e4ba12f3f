/*
 * Robolectric test of how a push payload delivered to GTNormalIntentService is handled, depending
 * on whether an activity is resumed. deliver builds the service intent carrying the payload bytes
 * and runs one start command. baseCallbackRan looks for the base service's log line, and
 * notifications counts CREATE_NOTIFICATION broadcasts. Together these tell whether a message was
 * stored and notified or handed to the base callback.
 */
package com.mirilin.sdk;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.mirilin.xinji.SDK_WebApp;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.aps.PushMessage;
import io.dcloud.feature.apsGt.GTNormalIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AspectAppTest {

    private static void deliver(String payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTNormalIntentService.class)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
        // The payload travels as UTF-8 bytes under EXTRA_PAYLOAD. Robolectric creates the service
        // and runs its start command directly, with start id 1.
        Robolectric.buildService(GTNormalIntentService.class, intent).create().startCommand(0, 1);
    }

    private static boolean baseCallbackRan() {
        // The base callback is detected only through a log entry with this tag and this exact
        // message. A change to either makes this method always return false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GTIntentService")) {
            if ("onReceiveMessageData".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static int notifications(Application app) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts recorded on the application are cumulative, so the count covers
            // everything sent during the test.
            if (APSFeatureImpl.CREATE_NOTIFICATION.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    // A12: with no activity resumed the message is stored and notified instead of the callback;
    // once an activity has resumed the callback runs.
    @Test
    public void pushMessageHandledWhileNoActivityResumed() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting up and then tearing down an activity leaves the app with no resumed activity,
        // which is the state under test.
        Robolectric.buildActivity(SDK_WebApp.class).setup().pause().stop().destroy();
        // The store may already hold messages for the boot app, so later checks compare against
        // this count instead of zero.
        int before = APSFeatureImpl.getPushMessages(BaseInfo.sDefaultBootApp).size();

        deliver("{\"title\":\"t\",\"content\":\"c\"}");
        List<PushMessage> stored = APSFeatureImpl.getPushMessages(BaseInfo.sDefaultBootApp);
        assertEquals(before + 1, stored.size());
        // The stored message keeps the raw payload string unchanged.
        assertEquals("{\"title\":\"t\",\"content\":\"c\"}", stored.get(before).toBundle().getString("message"));
        assertEquals(1, notifications(app));
        assertFalse(baseCallbackRan());

        // This activity is left resumed, so the next payload takes the callback path.
        Robolectric.buildActivity(SDK_WebApp.class).setup();
        deliver("{\"title\":\"t2\"}");
        assertTrue(baseCallbackRan());
        // Neither the store nor the notification count grows for the second payload.
        assertEquals(before + 1, APSFeatureImpl.getPushMessages(BaseInfo.sDefaultBootApp).size());
        assertEquals(1, notifications(app));
    }
}
