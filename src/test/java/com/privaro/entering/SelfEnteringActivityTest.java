/*
 * Tests SelfEnteringActivity's manual entry. pick() opens a pop-up list under an anchor text,
 * clicks one item and returns the anchor's new text. The recording test checks that the recorder
 * panel shows only after the record permission is granted, and that pressing and releasing the
 * button starts and then releases the MediaRecorder. Each test builds a fresh activity after
 * starting the stub server, and tearDown cancels the app-wide recorder.
 */
package com.privaro.entering;

import android.Manifest;
import android.app.Application;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privaro.audio.AudioManager;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import servicestub.ServiceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B13: number and unit pop-ups; record permission, then press to record and release to stop. */
@RunWith(RobolectricTestRunner.class)
public class SelfEnteringActivityTest {
    /**
     * A new activity is built before each test.
     */
    private SelfEnteringActivity activity;

    @Before
    public void setUp() {
        // The port is read from the http.proxyPort system property.
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
        activity = Robolectric.buildActivity(SelfEnteringActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the app-wide recorder outlives the activity: leave it idle for the next test
        MiaoPrivaRoManager.getInstance().audioCancel();
    }

    private String pick(int anchorId, int position) {
        TextView anchor = activity.findViewById(anchorId);
        anchor.performClick();
        // The pop-up is found as the latest one shown, so only one pop-up is open at a time.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // The item view is built directly from the adapter, because the pop-up's list may not be
        // laid out yet.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Choosing an item closes the pop-up.
        assertFalse(popup.isShowing());
        return anchor.getText().toString();
    }

    @Test
    public void numberAndUnitPopupsSetTheChosenItem() {
        // Position 2 is the third entry, so the number becomes 3.
        assertEquals("3", pick(R.id.tv_enter_num, 2));
        assertEquals("颗", pick(R.id.tv_enter_unit, 1));
        // Choosing a unit leaves the number that was picked earlier unchanged.
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_enter_num)).getText().toString());
    }

    @Test
    public void recordPermissionShowsRecorderAndPressRecords() {
        View toSpeak = activity.findViewById(R.id.ll_to_speak);
        View recordWhole = activity.findViewById(R.id.rl_record_whole);
        toSpeak.performClick();
        // Without the record permission, the recorder panel stays hidden.
        assertEquals(View.GONE, recordWhole.getVisibility());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        toSpeak.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_speak_write_whole).getVisibility());
        assertEquals(View.VISIBLE, recordWhole.getVisibility());
        AudioManager audio = AudioManager.getInstance(null);
        // Showing the recorder already creates its output file.
        assertTrue(new File(audio.getOutputPath()).isFile());

        View button = activity.findViewById(R.id.btn_record);
        View recording = activity.findViewById(R.id.recordingView);
        // The press alone starts recording and shows the recording view.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, recording.getVisibility());
        // The recorder is read from AudioManager's private field, so its shadow state can be
        // checked.
        MediaRecorder recorder = ReflectionHelpers.getField(audio, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        // The release comes 10 ms after the press.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, recording.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_record_after_whole).getVisibility());
        // Releasing the button stops the recorder and frees it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
