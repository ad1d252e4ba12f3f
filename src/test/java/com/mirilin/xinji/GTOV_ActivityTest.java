/*
 * Robolectric test that setting up GTOV_Activity starts PushService.
 */
package com.mirilin.xinji;

import com.igexin.sdk.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GTOV_ActivityTest {

    // A11: the push activity starts (or wakes) the push service.
    @Test
    public void startsPushService() {
        GTOV_Activity activity = Robolectric.buildActivity(GTOV_Activity.class).setup().get();
        // This reads the earliest recorded service start, so any other service started first would
        // fail the check.
        assertEquals(PushService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
