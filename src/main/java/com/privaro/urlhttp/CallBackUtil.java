/*
 * Defines the callback contract used by RequestUtil, plus two ready-made parsers: one reads the
 * body as UTF-8 text and one streams it to a file. readString is also used by RequestUtil to read
 * error bodies.
 */
package com.privaro.urlhttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 网络请求的回调。RequestUtil 在子线程里用 onParseResponse 把连接的响应转成 T，
 * 再在主线程里调 onResponse；出错时在主线程里调 onFailure。
 */
public abstract class CallBackUtil<T> {

    /**
     * 请求失败：code 为 HTTP 状态码，请求没有得到响应（异常）时为 -1
     */
    public abstract void onFailure(int code, String errorMessage);

    /**
     * 请求成功，response 为 onParseResponse 的结果
     */
    public abstract void onResponse(T response);

    /**
     * 在子线程里读取连接的响应体并转成 T
     */
    public abstract T onParseResponse(HttpURLConnection connection) throws IOException;

    /**
     * 把流读完并按 UTF-8 转成字符串，读完后关闭
     */
    static String readString(InputStream in) throws IOException {
        // The finally closes the stream even when a read fails, so callers never close it
        // themselves.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded only after the whole stream is read, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 响应体按 UTF-8 读成字符串。MiaoPrivaRoManager 重写 onResponse(String)；
     * 直接重写 onResponse(Object) 的调用方拿到的同样是这个字符串。
     */
    public static abstract class CallBackString extends CallBackUtil<Object> {

        @Override
        public Object onParseResponse(HttpURLConnection connection) throws IOException {
            return readString(connection.getInputStream());
        }

        @Override
        public void onResponse(Object response) {
            // The cast holds because onParseResponse above always returns a String.
            onResponse((String) response);
        }

        /**
         * Does nothing by default, so a subclass overrides only the overload it needs.
         */
        public void onResponse(String response) {
        }
    }

    /**
     * 响应体写入 destFileDir/destFileName，成功时给出该文件（已存在的同名文件被覆盖）
     */
    public static abstract class CallBackFile extends CallBackUtil<File> {

        private final String mDestFileDir;
        private final String mDestFileName;

        public CallBackFile(String destFileDir, String destFileName) {
            mDestFileDir = destFileDir;
            mDestFileName = destFileName;
        }

        @Override
        public File onParseResponse(HttpURLConnection connection) throws IOException {
            File dir = new File(mDestFileDir);
            // If the directories cannot be created, FileOutputStream below throws and execute
            // reports code -1.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, mDestFileName);
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                // Opening truncates an existing file of the same name before the copy.
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                // Both streams are closed even if the copy fails; a partly written file is left in
                // place.
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return file;
        }
    }
}
