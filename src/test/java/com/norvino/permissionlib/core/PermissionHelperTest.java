/*
 * Checks that PermissionHelper calls the listener's method marked @PermissionSuccess(requestCode =
 * 7) once CAMERA is granted, and only then. A fresh activity and listener come with each test
 * instance. Each test calls request() and then answer(). When the permission is already held, the
 * success method runs at once and no dialog is started. Otherwise answer() takes the started
 * permission dialog, grants the permission in the shadow application if the result is a grant, and
 * returns an intent with name and result extras, as the system would.
 */
package com.norvino.permissionlib.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norvino.permissionlib.annotation.PermissionSuccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    public static class Listener {
        /**
         * Counts the success calls, so a test can tell one call from none or two.
         */
        int granted;

        /**
         * Must equal the requestCode(7) in request(), or this method is not the one matched for
         * the answer.
         */
        @PermissionSuccess(requestCode = 7)
        public void onGranted() {
            granted++;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Listener listener = new Listener();

    private void request() {
        PermissionHelper.with(activity).permissions(Manifest.permission.CAMERA).requestCode(7).lisener(listener).request();
    }

    /** Answers the system's permission dialog that the request opened, as the permission controller does. */
    private void answer(int result) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no permission request", asked);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The shadow application is granted too, so a later check of the permission state
            // agrees with the delivered result.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the answer to the request that started the dialog, matched by that request's
        // own intent.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void grantedAtOnceCallsTheSuccessMethodWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request();
        assertEquals(1, listener.granted);
        // Null here means the already-held permission started no dialog.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void answerToTheRequestCallsItOnlyWhenGranted() {
        request();
        // A denial must leave the count at 0.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(0, listener.granted);

        // The permission is still missing after the denial, so this second request starts a new
        // dialog for answer() to take.
        request();
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, listener.granted);
    }
}
