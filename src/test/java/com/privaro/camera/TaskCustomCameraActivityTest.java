/*
 * Drives the custom camera screen through Robolectric, with ShadowJpegCamera standing in for the
 * hardware camera. Each test builds the activity, clicks its buttons and then checks three things:
 * the views, the Camera held in the activity's private "camera" field, and the result the activity
 * finishes with. setUp must run before each build, because the activity opens a camera as it is
 * set up. The photo test runs take, retake, flash and use in sequence, so its later checks depend
 * on the state left by the earlier clicks.
 */
package com.privaro.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.privaro.miaocloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import servicestub.ServiceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B9: the custom camera screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowJpegCamera.class)
public class TaskCustomCameraActivityTest {

    @Before
    public void setUp() {
        // Starts ServiceServer on the port named by the http.proxyPort system property;
        // Integer.getInteger yields null when that property is unset.
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
        // Registers camera ids 0 and 1, the back and front cameras the screen opens and switches
        // between.
        ShadowJpegCamera.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Reads the activity's private field "camera" by reflection, so renaming that field breaks
     * these tests. The value is null once the activity has cleared its camera.
     */
    private static Camera camera(Activity activity) {
        return ReflectionHelpers.getField(activity, "camera");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void takeRetakeWithFlashThenUsePhotoReturnsSavedSquare() {
        TaskCustomCameraActivity activity =
                Robolectric.buildActivity(TaskCustomCameraActivity.class).setup().get();
        Camera first = camera(activity);
        assertTrue(shadowOf(first).isPreviewing());
        Camera.Parameters params = first.getParameters();
        // The shadow parameters report off, on and torch as supported. This same params object is
        // read again after the capture to check that "off" was kept.
        shadowOf(params).setSupportedFlashModes("off", "on", "torch");
        params.setFlashMode("off");

        // flash off: the camera's "off" mode is kept at capture
        click(activity, R.id.ib_custom_camera_take_a_photo);
        assertEquals("off", params.getFlashMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_custom_camera_preview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_custom_camera_complete).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sv_custom_camera_preview).getVisibility());

        // retake: live preview again on a reopened camera
        click(activity, R.id.btn_custom_camera_complete_prep_photo);
        // Retake must release the camera used for the shot and open a new one, which is why the
        // field is read again rather than reusing first.
        assertTrue(shadowOf(first).isReleased());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_custom_camera_preview).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_custom_camera_preview).getVisibility());

        // flash on: torch at capture
        click(activity, R.id.iv_custom_camera_flashlight);
        click(activity, R.id.ib_custom_camera_take_a_photo);
        assertEquals("torch", camera(activity).getParameters().getFlashMode());

        click(activity, R.id.btn_custom_camera_use_photo);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("pathSavePhoto");
        assertTrue(new File(path).isFile());
        // 40x30 turned 90 degrees, cut square (30x30), kept at half size
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(15, saved.getWidth());
        assertEquals(15, saved.getHeight());
        // the centre square: no blue band at either end
        for (int pixel : new int[]{saved.getPixel(7, 0), saved.getPixel(7, 14)}) {
            assertTrue(Color.red(pixel) > Color.blue(pixel));
        }
        // After the photo is used the field is null: the activity has dropped its camera before
        // finishing.
        assertNull(camera(activity));
    }

    @Test
    public void switchCameraThenCancel() {
        TaskCustomCameraActivity activity =
                Robolectric.buildActivity(TaskCustomCameraActivity.class).setup().get();
        Camera back = camera(activity);

        // Switching releases the back camera and opens id 1, the front camera registered by
        // addCameras. The field then holds a different instance, which must be previewing.
        click(activity, R.id.iv_custom_camera_switch);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera front = camera(activity);
        assertNotSame(back, front);
        assertTrue(shadowOf(front).isPreviewing());

        // Cancel finishes with RESULT_CANCELED and must also release the front camera that is open
        // at that point.
        click(activity, R.id.btn_custom_camera_cancel);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(front).isReleased());
    }

    @Test
    public void galleryPickReturnsThePickedPath() {
        final String picked = "/sdcard/DCIM/dish.jpg";
        // A MediaStore provider registered before the activity is built, so the activity's
        // resolver finds it. Whatever is queried, it answers one row holding the picked path, so
        // the screen's lookup of the returned content URI resolves to that path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
                // The cursor uses the caller's projection, and the single value goes into its
                // first column.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{picked});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        TaskCustomCameraActivity activity =
                Robolectric.buildActivity(TaskCustomCameraActivity.class).setup().get();

        click(activity, R.id.btn_custom_camera_gallery);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned data is an image content URI with id 7. Its id plays no part, because the
        // provider's query ignores the URI.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(picked, shadow.getResultIntent().getStringExtra("pathSavePhoto"));
    }
}
