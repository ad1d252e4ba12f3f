/*
 * Gives the camera screens under test a real picture to work with. Robolectric's camera shadow
 * passes an empty array; here takePicture paints a small bitmap, compresses it to JPEG and hands
 * the bytes at once to the jpeg callback, together with the real Camera. The shutter and raw
 * callbacks are never called. addCameras registers the two camera infos the screens choose
 * between, and it must run before an activity opens a camera.
 */
package com.privaro.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Test camera: Robolectric's ShadowCamera hands the picture callback an empty array; this one
 * hands it a real 40x30 JPEG, as a device would: red, with blue bands 4 px wide at both ends of its
 * long side, outside its centre square. addCameras() gives a back camera (id 0, turned
 * 90) and a front one (id 1, turned 270).
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    /**
     * The Camera this shadow is attached to, passed back to the picture callback as a device would
     * pass it.
     */
    @RealObject
    private Camera real;

    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        addCameraInfo(0, back);
        addCameraInfo(1, front);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        // Erases the bitmap to blue, then clips to columns 4 to 35 and fills those with red, which
        // leaves 4 px blue bands at x 0 to 3 and x 36 to 39.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff0033cc);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(4, 0, 36, 30);
        canvas.drawColor(0xffcc3300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 is lossy, so the decoded colours only come close to the two fills.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), real);
    }
}
