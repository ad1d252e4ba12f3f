/*
 * Provides camera helpers through a single lazily created instance. They pick preview or picture
 * sizes from a supported list, match the preview rotation to the display, turn the flash to torch
 * mode under different conditions, and decode, rotate, mirror, square-crop and save photos as JPEG
 * files. The size finders sort the caller's list in place by ascending width before scanning it.
 */
package com.privaro.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskCameraUtil {
    private static TaskCameraUtil instance;//实例化自身
    private CameraDropSizeComparator dropSizeComparator;
    private CameraAscendSizeComparator ascendSizeComparator;

    private TaskCameraUtil(){
        dropSizeComparator=new CameraDropSizeComparator();
        ascendSizeComparator=new CameraAscendSizeComparator();
    }

    /**
     * Uses the smaller of the rounded height and width ratios, so the decoded image stays at least
     * as large as requested on one side; 4000x3000 with 1000x1000 gives ratios 4 and 3, so the
     * result is 3.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight){
        //从原始的尺寸
        final int height=options.outHeight;
        final int width=options.outWidth;
        int inSampleSize=1;
        if(height>reqHeight||width>reqWidth){
            final int heightRatio=Math.round((float) height/(float)reqHeight);
            final int widthRatio=Math.round((float)width/(float)reqWidth);

            inSampleSize=heightRatio<widthRatio?heightRatio:widthRatio;
        }
        return inSampleSize;
    }

    public static TaskCameraUtil getInstance() {
        // Created on first call and reused afterwards.
        if(instance==null){
            instance=new TaskCameraUtil();
        }
        return instance;
    }

    public Bitmap rotateBitmap(int facing,int orientation,Bitmap bitmap){
        Matrix matrix=new Matrix();
        matrix.postRotate(orientation);
        // Facing value 1 is Camera.CameraInfo.CAMERA_FACING_FRONT; the rotated image is mirrored
        // horizontally to match the front preview.
        if (facing==1){
            matrix.postScale(-1,1);
        }
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }
    public Bitmap cropCenterSquare(int facing,Bitmap bitmap){
        Camera.CameraInfo cameraInfo=new Camera.CameraInfo();
        // The facing value is passed as the camera id to look up the sensor orientation used for
        // rotation.
        Camera.getCameraInfo(facing,cameraInfo);

        Bitmap rotateBitmap=rotateBitmap(facing,cameraInfo.orientation,bitmap);
        int side;
        if(rotateBitmap.getWidth()>rotateBitmap.getHeight()){
            side=rotateBitmap.getHeight();
        }else{
            side=rotateBitmap.getWidth();
        }

        // Takes the square from the center, with side equal to the shorter edge of the rotated
        // image.
        return Bitmap.createBitmap(rotateBitmap,(rotateBitmap.getWidth()-side)/2,
                (rotateBitmap.getHeight()-side)/2,side,side);
    }
    public Bitmap decodeSampledBitmap(String filePath,int reqWidth,int reqHeight){
        final BitmapFactory.Options options=new BitmapFactory.Options();
        // The first decode only reads the image bounds into options, which calculateInSampleSize
        // needs before the real decode.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(filePath,options);

        options.inSampleSize=calculateInSampleSize(options,reqWidth,reqHeight);
        options.inJustDecodeBounds=false;
        return BitmapFactory.decodeFile(filePath,options);
    }

    public Camera.Size findSizeByMinWidth(List<Camera.Size> sizes,int minWidth) {
        Collections.sort(sizes,ascendSizeComparator);

        int index=0;
        for (Camera.Size size:sizes){
            if(size.width>=minWidth){
                break;
            }
            index++;
        }
        // If no size is wide enough, the widest one is used; widths 320, 640 and 1280 with minimum
        // 2000 return 1280.
        if (index==sizes.size()){
            index=sizes.size()-1;
        }
        return sizes.get(index);
    }
    /**
     * Tries in turn an exact match, then the narrowest size with the same aspect ratio that is at
     * least as wide, then the narrowest size that is at least as wide, and otherwise returns the
     * widest size.
     */
    public Camera.Size findBestSize(List<Camera.Size> sizes,Camera.Size idealSize){
        Collections.sort(sizes,ascendSizeComparator);
        //相等比较
        for(Camera.Size size:sizes){
            if(size.width==idealSize.width&&size.height==idealSize.height){
                return size;
            }
        }
        //等比的比较
        for(Camera.Size size:sizes){
            // The aspect ratios are compared as floats with ==, so only ratios that compute to the
            // same float count as equal.
            if(((float)size.width)/size.height==((float)idealSize.width)/idealSize.height
                    &&size.width>=idealSize.width){
                return size;
            }
        }
        //遍历采用
        for (Camera.Size size:sizes){
            if(size.width>=idealSize.width){
                return size;
            }
        }
        return sizes.get(sizes.size()-1);
    }
    public String saveBitmap(Context context,Bitmap bitmap)throws Exception {
        // Files go under the app's external pictures directory and are named by the current time
        // in milliseconds.
        String filePath=context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/mission/photo/"
                +System.currentTimeMillis()+".jpeg";

        File file=new File(filePath);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        if (!file.exists()){
            file.createNewFile();
        }

        FileOutputStream fileOutputStream=new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG quality; the stream is closed in finally even if
            // compression throws.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream)){
                fileOutputStream.flush();
            }
        } finally {
            fileOutputStream.close();
        }
        return filePath;
    }
    public void setCameraDisplayOrientation(Activity activity,int cameraId,Camera camera) {
        Camera.CameraInfo cameraInfo=new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId,cameraInfo);
        int rotation=activity.getWindowManager().getDefaultDisplay().getRotation();
        int degree=0;
        switch (rotation){
            case Surface.ROTATION_0:
                degree=0;
                break;
            case Surface.ROTATION_90:
                degree=90;
                break;
            case Surface.ROTATION_180:
                degree=180;
                break;
            case Surface.ROTATION_270:
                degree=270;
                break;
        }

        int result;
        if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera result is negated to undo its mirroring; sensor 270 with display 90
            // gives (360-0)%360 = 0. A back camera with sensor 90 and display 0 gives 90.
            result = (cameraInfo.orientation + degree) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degree + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public void enableTorch(Camera camera){
        if(camera==null){
            return;
        }
        Camera.Parameters params= camera.getParameters();
        if(params==null){
            return;
        }
        List<String> flashModes=params.getSupportedFlashModes();
        if (flashModes==null){
            return;
        }
        String flashMode=params.getFlashMode();
        // Torch is set unless the flash is already "on", and only if the device lists "torch" as
        // supported.
        if(!"on".equals(flashMode)){
            if(flashModes.contains("torch")){
                params.setFlashMode("torch");
                camera.setParameters(params);
            }
        }
    }

    public void enableTorchUnlessAuto(Camera camera) {
        if(camera==null){
            return;
        }
        Camera.Parameters params=camera.getParameters();
        if(params==null){
            return;
        }
        List<String> flashModes=params.getSupportedFlashModes();
        if (flashModes==null){
            return;
        }
        String flashMode=params.getFlashMode();
        if(!"auto".equals(flashMode)){
            if(flashModes.contains("torch")){
                params.setFlashMode("torch");
                camera.setParameters(params);
            }
        }
    }

    public void enableTorchUnlessOff(Camera camera) {
        if(camera==null){
            return;
        }
        Camera.Parameters params=null;
        // A failure to read the parameters is swallowed and ends in the null return below.
        try {
            params=camera.getParameters();
        }catch (Throwable t){

        }
        if(params==null){
            return;
        }
        List<String> flashModes=params.getSupportedFlashModes();
        String flashMode=params.getFlashMode();
        if (flashModes==null){
            return;
        }
        if(!"off".equals(flashMode)){
            if(flashModes.contains("torch")){
                params.setFlashMode("torch");
                camera.setParameters(params);
            }
        }
    }
    /**
     * Orders sizes by descending width; sizes with equal width compare as 0, whatever their
     * heights.
     */
    public class CameraDropSizeComparator implements Comparator {
        public int compareWidthDescending(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width==rhs.width) {
                return 0;
            }
            else if (lhs.width<rhs.width) {
                return 1;
            }
            else {
                return -1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return    this.compareWidthDescending((Camera.Size) o1, (Camera.Size)o2);
        }
    }
    /**
     * Orders sizes by ascending width, which the size finders rely on when they scan for the first
     * wide enough entry.
     */
    public class CameraAscendSizeComparator implements Comparator {
        public int compareWidthAscending(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareWidthAscending((Camera.Size) o1, (Camera.Size) o2);
        }
    }
}
