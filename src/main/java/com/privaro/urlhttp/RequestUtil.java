/*
 * Performs one HTTP exchange per instance. Which constructor fills which fields decides the
 * request kind: GET or form POST, JSON POST, or multipart upload. execute() starts a new thread,
 * where openConnection builds the connection and sends any body, and then reads the status. A 2xx
 * response becomes a value through the callback's onParseResponse on that thread and reaches
 * onResponse on the main thread; other statuses and all exceptions go to onFailure on the main
 * thread.
 */
package com.privaro.urlhttp;

import android.os.Handler;
import android.os.Looper;

import com.privaro.utils.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一次HTTP请求：execute() 在子线程里用 HttpURLConnection 发出请求，结果回到主线程的回调。
 * 每个请求都带 CookieManager.createCookie() 生成的 Cookie 头，再加上调用方给的头。
 */
public class RequestUtil {

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT = 15000;
    /** 请求没有得到响应（异常）时 onFailure 的 code */
    private static final int ERROR_CODE = -1;

    private String mMethodType;
    private String mUrl;
    private String mJsonStr;
    private File mFile;
    private List<File> mFileList;
    private Map<String, File> mFileMap;
    private String mFileType;
    private String mFileName;
    private Map<String, String> mParamsMap;
    private Map<String, String> mHeaderMap;
    private CallBackUtil mCallBack;

    /**
     * GET（参数拼到地址上）或 POST（参数按表单编码放在请求体里）
     */
    public RequestUtil(String methodType, String url, Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        // Only "GET" and "POST" get parameter handling below; any other method is sent without
        // paramsMap.
        this.mMethodType = methodType;
        this.mUrl = url;
        this.mParamsMap = paramsMap;
        this.mHeaderMap = headerMap;
        this.mCallBack = callBack;
    }

    /**
     * POST 一个 JSON 请求体；paramsMap 不为空时作为地址上的查询参数
     */
    public RequestUtil(String url, String jsonStr, Map<String, String> paramsMap, CallBackUtil callBack) {
        // No header map here, so only the Cookie header and the JSON content type are sent.
        this.mMethodType = METHOD_POST;
        this.mUrl = url;
        this.mJsonStr = jsonStr;
        this.mParamsMap = paramsMap;
        this.mCallBack = callBack;
    }

    /**
     * multipart 上传：file 放在表单字段 fileType 下、文件名为 fileName；fileList 的文件同样放在
     * fileType 下（用各自的文件名）；fileMap 的文件放在各自的键下；paramsMap 的键值作为普通字段
     */
    public RequestUtil(String url, File file, List<File> fileList, Map<String, File> fileMap, String fileType, String fileName,
                       Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        this.mMethodType = METHOD_POST;
        this.mUrl = url;
        this.mFile = file;
        this.mFileList = fileList;
        this.mFileMap = fileMap;
        this.mFileType = fileType;
        this.mFileName = fileName;
        this.mParamsMap = paramsMap;
        this.mHeaderMap = headerMap;
        this.mCallBack = callBack;
    }

    public void execute() {
        // The Handler is bound to the main looper, so callbacks land on the UI thread whichever
        // thread calls execute().
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = openConnection();
                    // getResponseCode sends the request and waits for the status line; connect
                    // failures and timeouts throw into the catch below.
                    final int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // Parsing runs on the worker thread before the disconnect in finally, so
                        // onParseResponse must read everything it needs before returning.
                        final Object response = mCallBack.onParseResponse(connection);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onResponse(response);
                            }
                        });
                    } else {
                        final String message = readError(connection);
                        postFailure(handler, code, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailure(handler, ERROR_CODE, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void postFailure(Handler handler, final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFailure(code, message);
            }
        });
    }

    private HttpURLConnection openConnection() throws IOException {
        // Any of the three file fields makes this a multipart upload, which takes precedence over
        // a JSON body.
        boolean isUpload = mFile != null || mFileList != null || mFileMap != null;
        String url = mUrl;
        // GET 和 JSON 请求的参数放在地址上
        if ((METHOD_GET.equals(mMethodType) || mJsonStr != null) && mParamsMap != null && !mParamsMap.isEmpty()) {
            // Joins with "&" if the address already has a query: an address ending in "?x=1" plus
            // {q: "a b"} gets "&q=a+b" appended.
            url = url + (url.contains("?") ? "&" : "?") + encodeParams(mParamsMap);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(mMethodType);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        // Set before the caller's headers, so a "Cookie" entry in mHeaderMap replaces it; the
        // Content-Type lines below come later and override one given by the caller.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().createCookie());
        if (mHeaderMap != null) {
            for (Map.Entry<String, String> entry : mHeaderMap.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // All headers must be set before a body is written, because opening the output stream
        // starts the request.
        if (isUpload) {
            writeMultipart(connection);
        } else if (mJsonStr != null) {
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            writeBody(connection, mJsonStr.getBytes(CHARSET));
        } else if (METHOD_POST.equals(mMethodType)) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            // A POST with no params sends an empty body of length 0.
            String body = mParamsMap == null ? "" : encodeParams(mParamsMap);
            writeBody(connection, body.getBytes(CHARSET));
        }
        return connection;
    }

    private static void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
        connection.setDoOutput(true);
        // Declaring the exact length sends a Content-Length header and keeps the connection from
        // buffering the body itself.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            out.close();
        }
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        // Four dashes and then a random 32-hex-digit token, so the boundary is unlikely to occur
        // inside file contents.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The whole body, files included, is built in memory first so that its length is known for
        // writeBody; an upload needs that much heap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mParamsMap != null) {
            for (Map.Entry<String, String> entry : mParamsMap.entrySet()) {
                // Text fields come first, each as a boundary line, a Content-Disposition header, a
                // blank line, the value and CRLF; a null value is sent empty.
                out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes(CHARSET));
                out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes(CHARSET));
                out.write("\r\n".getBytes(CHARSET));
            }
        }
        if (mFile != null) {
            writeFilePart(out, boundary, mFileType, mFileName, mFile);
        }
        if (mFileList != null) {
            for (File file : mFileList) {
                writeFilePart(out, boundary, mFileType, file.getName(), file);
            }
        }
        if (mFileMap != null) {
            for (Map.Entry<String, File> entry : mFileMap.entrySet()) {
                // The map key is the form field name, and the filename sent is the file's own
                // name.
                writeFilePart(out, boundary, entry.getKey(), entry.getValue().getName(), entry.getValue());
            }
        }
        // The closing boundary carries the trailing "--" that ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        writeBody(connection, out.toByteArray());
    }

    private static void writeFilePart(OutputStream out, String boundary, String name, String fileName, File file) throws IOException {
        // Guessed from the file's real name, not from the fileName sent; for example, "a.jpg"
        // gives image/jpeg, and an unknown extension falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n").getBytes(CHARSET));
        out.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes(CHARSET));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.write("\r\n".getBytes(CHARSET));
    }

    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Keys and values are URL-encoded as UTF-8 and joined with "&", in the map's iteration
        // order: {a: "1", b: null} gives "a=1&b=".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
        }
        return sb.toString();
    }

    /**
     * 错误状态时的响应体，没有时用状态行的文字
     */
    private static String readError(HttpURLConnection connection) {
        try {
            InputStream in = connection.getErrorStream();
            // readString closes the error stream after draining it; an empty body falls back the
            // same way as a missing stream.
            String body = in == null ? "" : CallBackUtil.readString(in);
            return body.isEmpty() ? connection.getResponseMessage() : body;
        } catch (IOException e) {
            // A failure while reading the error body becomes the message itself, so onFailure
            // still receives the real status code.
            return e.toString();
        }
    }
}
