/*
 * Shows a full-screen camera preview under an overlay view, takes one photo, and turns it into a
 * fixed-size square crop. On use-photo it saves that crop and opens PictureConfirmActivity with
 * the saved path under "path". The camera opens only after the CAMERA permission request from
 * onResume succeeds, and startCamera registers the surface callbacks that restart or release it.
 * The capture callback closes the camera itself, passes a mask bitmap to the overlay, and shows
 * the progress view and confirm layout. savePhoto acts only on the stored cropBitmap.
 */
package com.privaro.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvino.permissionlib.annotation.PermissionSuccess;
import com.norvino.permissionlib.core.PermissionHelper;
import com.privaro.miaocloud.R;
import com.privaro.utils.TaskToast;

import java.util.List;

public class TaskDietCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    String tag = TaskDietCameraActivity.class.getSimpleName();

    // UI
    protected SurfaceView previewSurface;
    protected Button usePhotoButton;
    protected RelativeLayout completeLayout;
    protected ImageButton takePhotoButton;
    protected Button cancelButton;

    private SurfaceHolder surfaceHolder;
    /**
     * Non-null exactly while a camera is open; start, stop and capture all check it first.
     */
    private Camera camera;
    /**
     * Final image to save; null until a capture completes, which savePhoto checks before doing
     * anything.
     */
    private Bitmap cropBitmap;
    /**
     * The square crop of the last capture before it is scaled and trimmed.
     */
    protected Bitmap capturedBitmap;

    // 前后摄像头，后置为 0，前置为 1
    protected int cameraId = 0;
    // 需要截取大小
    int cropSize = 540;
    // 需要截取边界
    int cropMargin = 40;

    //遮罩view
    private DrawImageView drawView;

    //加载控件
    private View progressView;

    // 屏幕宽度，高度
    private int screenWidth, screenHeight;

    // 自动对焦回调
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                // Only a successful focus clears the one-shot preview callback; a failed focus
                // changes nothing.
                camera.setOneShotPreviewCallback(null);
            }
        }
    };

    private void configureCamera(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        // set autofocus
        List<String> focusModes = params.getSupportedFocusModes();
        // Auto focus is set only when listed as supported; otherwise the current mode stays.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        int surfaceWidth = previewSurface.getWidth();
        int surfaceHeight = previewSurface.getHeight();
        // The longer surface side is used so the size choice is the same in either orientation;
        // the surface must already be laid out.
        int longSide = surfaceWidth > surfaceHeight ? surfaceWidth : surfaceHeight;

        Camera.Size previewSize = TaskCameraUtil.getInstance().findSizeByMinWidth(
                params.getSupportedPreviewSizes(), longSide);
        params.setPreviewSize(previewSize.width, previewSize.height);
        // set fit pictureSize
        Camera.Size pictureSize = TaskCameraUtil.getInstance().findBestSize(
                params.getSupportedPictureSizes(), previewSize);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(params);
        // Size the preview surface to the full screen
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                screenWidth, screenHeight);
        // The preview view is stretched to the full screen size, not to the preview's aspect
        // ratio.
        previewSurface.setLayoutParams(layoutParams);
    }

    private void stopCamera() {
        if (camera == null) {
            return;
        }
        // The callback is removed before release, and the field is nulled last so that startCamera
        // can open again.
        surfaceHolder.removeCallback(this);
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.lock();
        camera.release();
        camera = null;
    }

    private void startCamera() {
        // prevent to be executed multiple times
        if (camera != null) {
            return;
        }
        // Surface events reach this activity only after this first registration.
        surfaceHolder.addCallback(this);
        // This buffer type is deprecated and ignored by the platform from API 11 on.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        camera = openCamera();
        //if you don't open camera,camera maybe null
        if (camera == null || surfaceHolder == null) {
            TaskToast.showToast("相机获取失败，请打开相机权限！");
        } else {
            startPreview();
        }
    }

    private Camera openCamera() {
        Camera opened = null;
        try {
            // Any open failure, such as a missing permission or a camera held elsewhere, is
            // swallowed and yields null.
            opened = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return opened;
    }

    private void startPreview() {
        try {
            configureCamera(camera);
            camera.setPreviewDisplay(surfaceHolder);
            TaskCameraUtil.getInstance().setCameraDisplayOrientation(this, cameraId, camera);
            camera.startPreview();
        } catch (Throwable t) {
            // 预览失败：释放相机并提示，之后的 surface 变化会重新打开
            camera.release();
            camera = null;
            TaskToast.showToast("相机获取失败，请稍后再试！");
        }
    }

    private void takePicture() throws Exception {
        if (camera == null) {
            // Caught in onClick and turned into a toast.
            throw new NullPointerException();
        }
        camera.takePicture(null, null,
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // Decodes the JPEG bytes delivered to the third callback.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        capturedBitmap = TaskCameraUtil.getInstance().cropCenterSquare(cameraId, bitmap);
                        // The full frame is freed as soon as the square crop exists.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        // Scales the square to cropSize on each side, 540x540 with the defaults,
                        // whatever the camera resolution.
                        Bitmap sizeBitmap = Bitmap.createScaledBitmap(capturedBitmap, cropSize, cropSize, true);

                        // With cropSize 540 and cropMargin 40 the crop starts at x=40, y=80 and is
                        // 460x460, ending at x=500 and y=540: 40 off each side, 80 off the top and
                        // none off the bottom. The crop always ends on the bottom edge, so any
                        // margin below cropSize / 2 fits; from 270 up the size is zero or negative
                        // and createBitmap throws.
                        cropBitmap = Bitmap.createBitmap(sizeBitmap,
                                cropMargin, 2 * cropMargin,
                                cropSize - 2 * cropMargin,
                                cropSize - 2 * cropMargin);
                        //关闭相机
                        stopCamera();
                        Log.d(tag, "saveBitmap======getWidth========" + capturedBitmap.getWidth());
                        Log.d(tag, "bitmap==============" + bitmap.getHeight());
                        Log.d(tag, "屏幕高度==============" + screenHeight);
                        Log.d(tag, "sizeBitmap==============" + sizeBitmap.getWidth());
                        Log.d(tag, "rectBitmap==============" + cropBitmap.getWidth());
                        //蒙版
                        Bitmap maskBitmap = ((BitmapDrawable)getResources().getDrawable(R.mipmap.sdk_layer)).getBitmap();
                        // The mask comes from a mipmap resource and is handed to the overlay only
                        // after the camera is closed.
                        drawView.setBitmap(maskBitmap);
                        // Showing the confirm layout is what makes the use-photo button reachable
                        // after a capture.
                        progressView.setVisibility(View.VISIBLE);
                        completeLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 保存图像
     */
    private void savePhoto() {
        // Does nothing until a capture has produced cropBitmap. If saving throws, a toast is shown
        // and the screen stays open.
        String path = "";
        if (cropBitmap != null) {
            try {
                path = TaskCameraUtil.getInstance().saveBitmap(this, cropBitmap);
            } catch (Exception e) {
                TaskToast.showToast(this, "照片保存失败,请重新拍摄！");
                return;
            }

            //发送给PictureConfirmActivity
            Intent intent=new Intent(this, PictureConfirmActivity.class);
            // The saved path goes under the extra "path"; the finish below also releases any
            // camera still open.
            intent.putExtra("path", path);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 初始化UI
     */
    public void initViews() {
        // The view ids bound here must match those onClick compares against.
        previewSurface = findViewById(R.id.sv_custom_camera_preview);
        surfaceHolder = previewSurface.getHolder();
        // 用于点击聚焦
        previewSurface.setOnTouchListener(new View.OnTouchListener() {
            // Every touch event starts a focus pass while a camera is open; returning false leaves
            // the event unconsumed.
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    camera.autoFocus(autoFocusCallback);
                }
                return false;
            }
        });

        drawView = findViewById(R.id.drawIV);
        drawView.draw(new Canvas());

        progressView = findViewById(R.id.sdk_orogress);

        usePhotoButton = findViewById(R.id.btn_custom_camera_use_photo);
        usePhotoButton.setOnClickListener(this);
        completeLayout = findViewById(R.id.rl_custom_camera_complete);

        takePhotoButton = findViewById(R.id.ib_diet_camera_take_a_photo);
        takePhotoButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_custom_camera_cancel);
        cancelButton.setOnClickListener(this);
    }

    public void initParams() {
        // camType sets the starting camera id, 0 when absent; the screen size sizes the
        // full-screen preview in configureCamera.
        cameraId = getIntent().getIntExtra("camType", 0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void finish() {
        super.finish();
        // Releasing here covers the use-photo, cancel and back paths, since each of them ends in
        // finish.
        stopCamera();
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes without setResult, so the caller gets the default RESULT_CANCELED.
        if (v.getId() == R.id.btn_custom_camera_use_photo)
            savePhoto();
        else if (v.getId() == R.id.btn_custom_camera_cancel)
            finish();
        else if (v.getId() == R.id.ib_diet_camera_take_a_photo) {
            try {
                takePicture();
            } catch (Throwable t) {
                TaskToast.showToast("相机获取失败，请稍后再试！");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_activity_diet_camera);
        initViews();
        // Views are bound here but the camera waits for the permission success callback.
        initParams();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets RESULT_CANCELED and finishes; the event still goes on to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume; request code 200 ties a grant to onSucess below.
        PermissionHelper.with(this)
                .permissions(Manifest.permission.CAMERA)
                .requestCode(200)
                .lisener(this)
                .request();
    }

    @PermissionSuccess(requestCode = 200)
    public void onSucess(){
        // startCamera returns early while a camera is open, but the toast shows on every grant.
        startCamera();
        Toast.makeText(this, "拍照权限已开启", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Restarting reruns configureCamera with the surface's new size.
        stopCamera();
        startCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera when its surface goes away, removing the callback with it.
        stopCamera();
    }
}
