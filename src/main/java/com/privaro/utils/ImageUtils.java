/*
 * Downsizes image files and turns files into Base64 text. getSmallBitmap first decodes only the
 * bounds, asks calculateInSampleSize for a factor against a 480 by 800 target, then decodes for
 * real. bitmapToString recompresses that bitmap as JPEG before encoding, while encodeBase64File
 * encodes a file's raw bytes.
 */
package com.privaro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class ImageUtils {

    /**
     * Returns the smaller of the rounded height and width ratios, so at least one side stays near
     * or above its target. Example: 1200 wide by 1600 high against 480 by 800 gives width
     * round(2.5)=3 and height round(2.0)=2, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        // Like getSmallBitmap, returns null if the file cannot be decoded.
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 40.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] bytes = baos.toByteArray();
        Log.d("d", "压缩后的大小=" + bytes.length);
        // The DEFAULT flags insert line breaks into the output.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized to the whole file, so the entire file is held in memory.
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        String base=Base64.encodeToString(buffer, Base64.DEFAULT);
        Log.d("ImageUtils", "音频压缩后的base值=" + base);
        return base;
    }

}
