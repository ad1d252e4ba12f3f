/*
 * Checks the diet camera screen end to end under Robolectric with ShadowJpegCamera. The test opens
 * the screen with the same service, cameras and permission the custom camera test uses, takes a
 * picture and then uses it. The screen is expected to clear its camera at capture and show the
 * complete panel. It must then finish and start PictureConfirmActivity, passing the saved file's
 * path in the "path" extra.
 */
package com.privaro.camera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.privaro.miaocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import servicestub.ServiceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B10: the diet camera screen hands its cut photo to PictureConfirmActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowJpegCamera.class)
public class TaskDietCameraActivityTest {

    @Test
    public void takeThenUsePhotoOpensConfirmWithTheCutPhoto() {
        // These three steps must come before the build, because the activity already holds a
        // previewing camera once it is set up.
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
        ShadowJpegCamera.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TaskDietCameraActivity activity =
                Robolectric.buildActivity(TaskDietCameraActivity.class).setup().get();
        assertTrue(shadowOf((android.hardware.Camera) ReflectionHelpers.getField(activity, "camera")).isPreviewing());

        activity.findViewById(R.id.ib_diet_camera_take_a_photo).performClick();
        // The private field "camera" is read by reflection. Null here means the camera is cleared
        // as soon as the picture is taken, not when the screen closes.
        assertNull(ReflectionHelpers.getField(activity, "camera"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_custom_camera_complete).getVisibility());

        activity.findViewById(R.id.btn_custom_camera_use_photo).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureConfirmActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("path");
        assertTrue(new File(path).isFile());
        // the square scaled to 540, cut 40 in from the sides and 80 from the top: 460x460
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(460, saved.getWidth());
        assertEquals(460, saved.getHeight());
    }
}
