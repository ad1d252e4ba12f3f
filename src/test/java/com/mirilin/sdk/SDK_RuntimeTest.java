/*
 * Robolectric test that the menu key on SDK_Runtime starts image capture for a result, and that
 * the result can be delivered back.
 */
package com.mirilin.sdk;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDK_RuntimeTest {

    // A10: the menu key opens image capture (output: a content URI) with request code 110; its result reaches the registered listener.
    @Test
    public void menuKeyOpensImageCapture() {
        SDK_Runtime activity = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
        // onKeyDown is called directly with a matching down event, so no window key dispatch is
        // involved.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The output Uri is compared exactly, so any change to the provider authority, path or
        // file name breaks this assertion.
        assertEquals(Uri.parse("content://com.mirilin.xinji.fileprovider/t/1.png"),
                started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(110, started.requestCode);
        // The result is fed back through the recorded request. The test passes as long as handling
        // the result does not throw.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }
}
