/*
 * Displays an image fetched from an http(s) URL or a disk path. setImageUrl shows the loading
 * drawable, measures a target size, and queues the fetch on a four-thread pool shared by every
 * instance. loadBitmap reads the bytes through readBytes and readAll and decodes them downsampled,
 * and the result is posted back through a main-looper Handler, where it is compared with mUrl
 * before it is shown.
 */
package com.privaro.customview.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.privaro.miaocloud.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按地址加载图片的 ImageView：http(s) 地址用 HttpURLConnection 下载，file:// 地址和本地路径从磁盘读取，
 * 都在后台线程解码。加载期间显示 onLoading，失败时显示 onFail。
 */
public class SmartImageView extends ImageView {

    private static final String TAG = SmartImageView.class.getSimpleName();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private Drawable mLoadingDrawable;
    private Drawable mFailDrawable;
    /** 最近一次设置的地址；列表复用时，先前地址的结果到达后不再显示 */
    private String mUrl;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartImageView);
        mLoadingDrawable = a.getDrawable(R.styleable.SmartImageView_onLoading);
        mFailDrawable = a.getDrawable(R.styleable.SmartImageView_onFail);
        a.recycle();
    }

    public void setImageUrl(final String url) {
        mUrl = url;
        // A null or empty address shows the fail drawable at once; mUrl is still updated, so any
        // earlier load still in flight is discarded when it arrives.
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(mFailDrawable);
            return;
        }
        setImageDrawable(mLoadingDrawable);
        // Measured before queuing so the worker never touches the view.
        final int maxSize = targetSize();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, maxSize);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setImageUrl with a different address wins; two calls with equal
                        // addresses both apply their results.
                        if (!url.equals(mUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else {
                            setImageDrawable(mFailDrawable);
                        }
                    }
                });
            }
        });
    }

    /** 解码的目标尺寸：已布局时取视图的长边，否则取屏幕的长边 */
    private int targetSize() {
        int size = Math.max(getWidth(), getHeight());
        // The size is zero before the first layout pass, so the screen's long side is used; for
        // example, an unlaid view on a 1080x2340 screen gives 2340.
        if (size <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            size = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    private static Bitmap loadBitmap(String url, int maxSize) {
        try {
            byte[] data = readBytes(url);
            if (data == null || data.length == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            if (maxSize > 0) {
                int longSide = Math.max(options.outWidth, options.outHeight);
                // Doubles the power-of-two sample while the halved long side still reaches
                // maxSize. A 4000x3000 image with maxSize 1080 stops at 2, because 4000/4 = 1000 <
                // 1080, and decodes to 2000x1500. Unreadable data leaves the bounds at -1, so the
                // sample stays 1 and the decode below returns null.
                while (longSide / (sampleSize * 2) >= maxSize) {
                    sampleSize *= 2;
                }
            }
            // Fresh options, so inJustDecodeBounds is false and real pixels are decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "图片加载失败: " + url, e);
            return null;
        }
    }

    private static byte[] readBytes(String url) throws IOException {
        // Only the scheme test is lower-cased; the path below keeps the original case.
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            try {
                // Any status other than 200 gives null and so the fail drawable.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        String path = lower.startsWith("file://") ? url.substring("file://".length()) : url;
        return readAll(new FileInputStream(path));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
