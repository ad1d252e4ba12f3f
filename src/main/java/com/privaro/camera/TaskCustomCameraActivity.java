/*
 * Runs a portrait camera preview on a SurfaceView, lets the user take a photo or pick one from the
 * gallery, and returns the chosen image path to the caller under the extra "pathSavePhoto". The
 * camera opens only after the CAMERA permission request made in onResume succeeds. startCamera
 * then registers the activity as surface callback, so later surface changes restart the camera and
 * surface destruction releases it. A capture hides the preview and shows the photo with the
 * confirm controls. Retake frees that photo and restarts the preview, while use-photo saves it and
 * finishes. The camera field is the shared state: non-null means open, and every start, stop and
 * capture checks it first.
 */
package com.privaro.camera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvino.permissionlib.annotation.PermissionSuccess;
import com.norvino.permissionlib.core.PermissionHelper;
import com.privaro.miaocloud.R;
import com.privaro.utils.TaskToast;

import java.util.List;

public class TaskCustomCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    String tag = TaskCustomCameraActivity.class.getSimpleName();

    // UI
    protected SurfaceView surfaceView;
    protected ImageButton flashlightButton;
    protected ImageButton switchButton;
    protected Button usePhotoButton;
    protected RelativeLayout completeLayout;
    protected View smileView;
    protected ImageButton takePhotoButton;
    protected Button cancelButton;
    protected Button galleryButton;
    protected RelativeLayout takeLayout;
    protected ImageView previewImage;
    protected Button completePrepButton;

    private SurfaceHolder surfaceHolder;
    /**
     * Non-null exactly while a camera is open; startCamera, stopCamera and takePicture all branch
     * on this.
     */
    private Camera camera;

    // 前后摄像头，后置为 0，前置为 1
    protected int cameraId = 0;
    // 屏幕宽度，高度
    private int screenWidth, screenHeight;

    // 闪光灯模式，Auto 为 2，On 为 1， Off 为 0
    private int flashMode = 0;

    /**
     * Holds either the gallery pick or the saved capture's path, whichever was set last;
     * returnPhotoResult sends it as is.
     */
    protected String photoPath;
    /**
     * Set by the capture callback to the cropped photo scaled to half size; retake recycles it and
     * sets it back to null.
     */
    protected Bitmap photoBitmap;
    /**
     * Reused by every capture to scale the crop by 0.5 in both axes.
     */
    Matrix matrix = new Matrix();
    // 自动对焦回调
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Only a successful focus clears the one-shot preview callback on that camera; a
            // failed focus changes nothing.
            if (success) {
                camera.setOneShotPreviewCallback(null);
            }
        }
    };

    /**
     * Reads the camera parameters, changes them and writes them back in one setParameters call,
     * then resizes the preview view. It reads the surface's laid-out size, so it must run after
     * layout; taking the longer side gives the same choice in portrait and landscape.
     */
    private void configureCamera(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        // set autofocus
        List<String> focusModes = params.getSupportedFocusModes();
        // Auto focus is set only when the camera lists it; otherwise the camera keeps its current
        // focus mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();
        int longSide = surfaceWidth > surfaceHeight ? surfaceWidth : surfaceHeight;
        // set preview size
        Camera.Size previewSize = TaskCameraUtil.getInstance().findSizeByMinWidth(
                params.getSupportedPreviewSizes(), longSide);
        params.setPreviewSize(previewSize.width, previewSize.height);
        // set fit pictureSize 设置拍照分辨率
        Camera.Size pictureSize = TaskCameraUtil.getInstance().findBestSize(
                params.getSupportedPictureSizes(), previewSize);
        // The picture size is chosen from the supported list with the selected preview size passed
        // as reference.
        params.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(params);
        // Size the preview surface to the screen width, keeping the preview's aspect ratio
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                screenWidth, previewSize.width * screenWidth / previewSize.height);
        // Preview width and height are swapped for the portrait view: a 1920x1080 preview on a
        // 1080-pixel-wide screen gives a height of 1920 * 1080 / 1080 = 1920.
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Sends the path with RESULT_OK and closes the screen; the overridden finish also releases the
     * camera. A null path is still sent.
     */
    private void returnPhotoResult(String photoPath){
        Intent intent = new Intent();
        intent.putExtra("pathSavePhoto",photoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化UI
     */
    public void initViews() {
        // Each clickable control bound here routes to onClick, which tells them apart by these
        // same view ids.
        surfaceView = findViewById(R.id.sv_custom_camera_preview);
        surfaceHolder = surfaceView.getHolder();
        // 用于点击聚焦
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            // Every touch event, not just a tap, starts a focus pass while a camera is open;
            // returning false leaves the event unconsumed.
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    camera.autoFocus(autoFocusCallback);
                }
                return false;
            }
        });
        flashlightButton = findViewById(R.id.iv_custom_camera_flashlight);
        flashlightButton.setOnClickListener(this);
        // When called from onCreate, flashMode still holds its default of 0, so the no-flashlight
        // icon is shown.
        if (flashMode == 1){
            flashlightButton.setImageResource(R.mipmap.task_camera_flashlight);
        }else {
            flashlightButton.setImageResource(R.mipmap.task_camera_no_flashlight);
        }
        switchButton = findViewById(R.id.iv_custom_camera_switch);
        switchButton.setOnClickListener(this);

        usePhotoButton = findViewById(R.id.btn_custom_camera_use_photo);
        usePhotoButton.setOnClickListener(this);
        completeLayout = findViewById(R.id.rl_custom_camera_complete);
        smileView = findViewById(R.id.custom_camera_record_smile);
        smileView.setVisibility(View.GONE);

        takePhotoButton = findViewById(R.id.ib_custom_camera_take_a_photo);
        takePhotoButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_custom_camera_cancel);
        cancelButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.btn_custom_camera_gallery);
        galleryButton.setOnClickListener(this);
        takeLayout = findViewById(R.id.rl_custom_camera_take);
        previewImage = findViewById(R.id.iv_custom_camera_preview);

        completePrepButton = findViewById(R.id.btn_custom_camera_complete_prep_photo);
        completePrepButton.setOnClickListener(this);
    }

    public void onGalleryPicked(int requestCode, int resultCode, Intent data) {
        // Request code 1 must match the startActivityForResult call for the gallery button. The
        // path is read from the MediaStore DATA column. Any exception here, including a null
        // cursor or an empty result, is caught by onActivityResult, which shows a toast and keeps
        // the screen open.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photoPath = cursor.getString(columnIndex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            returnPhotoResult(photoPath);
        }
    }

    /**
     * camType sets the starting camera id, 0 when the extra is absent; the screen size is what
     * configureCamera uses to size the preview.
     */
    public void initParams() {
        cameraId = getIntent().getIntExtra("camType", 0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * The open camera must be released before another id can be opened. The id cycles through all
     * cameras: with two, 0 becomes 1 and 1 becomes 0; with none reported, the id stays and
     * startCamera reports the failed open.
     */
    protected void switchCamera() {
        stopCamera();
        if (Camera.getNumberOfCameras() > 0) {
            cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        }
        startCamera();
    }

    @Override
    public void finish() {
        super.finish();
        // Releasing here covers the cancel, back and returned-result paths, since each of them
        // ends in finish.
        stopCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            onGalleryPicked(requestCode, resultCode, intent);
        } catch (Exception e) {
            TaskToast.showToast(this, "照片获取失败,请重新选择！");
        }
    }

    @Override
    public void onClick(View v) {
        // 闪光灯
        if (v.getId() == R.id.iv_custom_camera_flashlight){
            // Clicks only toggle between 0 and 1; in any other mode the click leaves both mode and
            // icon as they are.
            switch (flashMode){
                //off to flashlight
                case 0:
                    flashMode = 1;
                    flashlightButton.setImageResource(R.mipmap.task_camera_flashlight);
                    break;
                //flashlight to off
                case 1:
                    flashMode = 0;
                    flashlightButton.setImageResource(R.mipmap.task_camera_no_flashlight);
                    break;
                default:
                    break;
            }
        }
        // 切换相机
        else if (v.getId() == R.id.iv_custom_camera_switch){
            switchCamera();
        }
        // 重拍
        else if (v.getId() == R.id.btn_custom_camera_complete_prep_photo){
            // Brings back the preview and the top controls that the capture callback hid.
            surfaceView.setVisibility(View.VISIBLE);
            flashlightButton.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);

            previewImage.setVisibility(View.INVISIBLE);
            // Recycling frees the captured pixels at once, and the null marks that no capture is
            // held.
            if (photoBitmap != null && !photoBitmap.isRecycled()) {
                photoBitmap.recycle();
                photoBitmap = null;
            }
            translateUp(takeLayout);
            // takePicture leaves the preview stopped, and startCamera returns early while camera
            // is non-null, so the camera is released first so that startCamera can reopen it and
            // start a fresh preview.
            stopCamera();
            startCamera();
        }
        // 使用拍摄的照片
        else if (v.getId() == R.id.btn_custom_camera_use_photo){
            try {
                // If saveBitmap throws, photoPath keeps its earlier value, so the emptiness check
                // below alone decides whether a result is returned.
                photoPath = TaskCameraUtil.getInstance().saveBitmap(this, photoBitmap);
            } catch (Exception e) {
                TaskToast.showToast(this, "照片保存失败,请重新拍摄！");
            }
            if (TextUtils.isEmpty(photoPath)){
                // 失败
                TaskToast.showToast(this, "照片保存失败,请重新拍摄！");
            }else{
                returnPhotoResult(photoPath);
            }
        }
        // 取消
        else if (v.getId() == R.id.btn_custom_camera_cancel){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        // 相册button
        else if (v.getId() == R.id.btn_custom_camera_gallery){
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, 1);
        }
        // 拍照
        else if (v.getId() == R.id.ib_custom_camera_take_a_photo){
            // Picks the torch call on TaskCameraUtil by flashMode before the shot; any other value
            // makes no call.
            switch (flashMode){
                case 0:
                    TaskCameraUtil.getInstance().enableTorchUnlessOff(camera);
                    break;
                case 1:
                    TaskCameraUtil.getInstance().enableTorch(camera);
                    break;
                case 2:
                    TaskCameraUtil.getInstance().enableTorchUnlessAuto(camera);
                    break;
            }
            // takePicture throws when no camera is open; that and any other failure end in a toast
            // with the screen left open.
            try {
                // 拍照
                takePicture();
            } catch (Throwable t) {
                TaskToast.showToast("相机获取失败，请稍后再试！");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_activity_custom_camera);
        // Views are bound here but the camera is not opened; that waits for the permission success
        // callback triggered from onResume.
        initViews();
        initParams();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets RESULT_CANCELED and finishes, and the event still goes on to the default
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume; request code 302 ties a grant to onSucess below.
        PermissionHelper.with(this)
                .permissions(Manifest.permission.CAMERA)
                .requestCode(302)
                .lisener(this)
                .request();
    }

    @PermissionSuccess(requestCode = 302)
    public void onSucess(){
        // startCamera ignores the call while a camera is open, so a grant on each resume does not
        // reopen it.
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Restarting reruns configureCamera, which reads the surface's new size.
        stopCamera();
        startCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reached only after startCamera has added this activity as a surface callback.
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    /**
     * Because the surface callback is added here, surface events reach this activity only after a
     * first start attempt.
     */
    private void startCamera() {
        // prevent to be executed multiple times
        if (camera != null) {
            return;
        }
        surfaceHolder.addCallback(this);
        camera = openCamera();
        //if you don't open camera,camera maybe null
        if (camera == null || surfaceHolder == null) {
            TaskToast.showToast("相机获取失败，请打开相机权限！");
        }else{
            startPreview();
        }
    }

    private void stopCamera() {
        if (camera == null) {
            return;
        }
        // Removing the callback first stops surface events from reaching a released camera;
        // nulling the field last lets startCamera open again.
        surfaceHolder.removeCallback(this);
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.lock();
        camera.release();
        camera = null;
    }

    private Camera openCamera() {
        Camera opened = null;
        try {
            // Any open failure, such as a missing permission or a camera in use elsewhere, is
            // swallowed and yields null.
            opened = Camera.open(cameraId);
        }catch (Exception e){
        }
        return opened;
    }

    /**
     * A setup failure releases the camera and shows a toast. The surface callback stays
     * registered, so a later surface change opens it again.
     */
    private void startPreview() {
        try {
            configureCamera(camera);
            camera.setPreviewDisplay(surfaceHolder);
            TaskCameraUtil.getInstance().setCameraDisplayOrientation(this, cameraId, camera);
            camera.startPreview();
        } catch (Throwable t) {
            camera.release();
            camera = null;
            TaskToast.showToast("相机获取失败，请稍后再试！");
        }
    }

    private void takePicture() throws Exception {
        if (camera == null) {
            // This exception reaches the catch in onClick, which shows a toast.
            throw new NullPointerException();
        }
        camera.takePicture(null, null,
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // Decodes the JPEG bytes the camera delivers to the third callback.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        photoBitmap = TaskCameraUtil.getInstance().cropCenterSquare(cameraId, bitmap);
                        previewImage.setImageBitmap(photoBitmap);
                        previewImage.setVisibility(View.VISIBLE);
                        surfaceView.setVisibility(View.INVISIBLE);

                        completeLayout.setVisibility(View.VISIBLE);

                        flashlightButton.setVisibility(View.GONE);
                        switchButton.setVisibility(View.GONE);
                        // Slides the shutter bar down by its own height while the confirm layout
                        // is shown.
                        translateDown(takeLayout);

                        // 缩小为一半
                        matrix.setScale(0.5f, 0.5f);

                        // Halves both sides of the copy that will be saved: a 1080x1080 crop
                        // becomes 540x540. The preview image keeps showing the full-size crop set
                        // above.
                        photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);


                        // The full decoded frame is freed once its crop and the scaled copy exist.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                });
    }

    public void translateDown(View v) {
        // Moves the view from its place down by its own height over 800 ms; a view not yet laid
        // out has height 0 and does not move.
        ObjectAnimator translateDown = ObjectAnimator.ofFloat(v, "translationY", 0f, v.getHeight());
        translateDown.setDuration(800);
        translateDown.start();
    }

    public void translateUp(View v) {
        // Reverse of translateDown: starts one view height below and returns to its place.
        ObjectAnimator translateUp = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0f);
        translateUp.setDuration(800);
        translateUp.start();
    }
}
