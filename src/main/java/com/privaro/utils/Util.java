/*
 * Static helpers for network state, expiry times, unit conversion, screen width, and resolving a
 * picked image's Uri to a file path. In path resolution, getImageAbsolutePath classifies the Uri
 * by document provider authority or by scheme. It then builds a content Uri, with a selection
 * where one is needed, and passes it to getDataColumn, which reads the _data column of the first
 * matching row. No state is shared between calls.
 */
package com.privaro.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class Util {

    /**
     * 判断网络是否可用
     */
    public static boolean chackNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当天日期，格式 yyyy-MM-dd
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 计算过期时间点（毫秒）。timer 为有效时长（毫秒），0 表示永不过期，返回 0。
     */
    public static long calculateExpirationTime(long timer) {
        // 0 is the never-expires marker. judgePastDue(0) returns true, since any current time
        // exceeds 0, so callers must test for 0 before checking expiry.
        if (timer == 0) {
            return 0;
        }
        // For example, a timer of 3600000 gives the point one hour from now.
        return System.currentTimeMillis() + timer;
    }

    /**
     * 过期时间点（毫秒）是否已过
     */
    public static boolean judgePastDue(long expirationTime) {
        return System.currentTimeMillis() > expirationTime;
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating. 10 dp at density
        // 2.625 is 26.25 + 0.5 = 26.75, giving 26. 3 dp at 1.5 is 4.5 + 0.5 = 5.0, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so the result follows it. Rounding
        // works as in dp2px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 根据相册返回的Uri获取图片的本地绝对路径，取不到时返回null
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (context == null || imageUri == null) {
            return null;
        }
        // Document Uris carry a provider authority and a document id, so they are resolved per
        // provider. A document Uri from any other provider falls through to the final null.
        // Non-document Uris go to the scheme checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, imageUri)) {
            if (isExternalStorageDocument(imageUri)) {
                String docId = DocumentsContract.getDocumentId(imageUri);
                // Ids here have the form volume:relativePath. Only the primary volume maps to the
                // external storage directory; any other volume ends in the final null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(imageUri)) {
                String id = DocumentsContract.getDocumentId(imageUri);
                if (id.startsWith("raw:")) {
                    // A raw: id already holds the file path after its four-character prefix.
                    return id.substring(4);
                }
                // Otherwise the id is a numeric row id appended to the public downloads Uri.
                // Long.valueOf throws NumberFormatException if it is not numeric.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(imageUri)) {
                String docId = DocumentsContract.getDocumentId(imageUri);
                String[] split = docId.split(":");
                String type = split[0];
                // An unrecognised media type leaves contentUri null, which getDataColumn answers
                // with null.
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after the colon picks one row through a bound argument. The same _ID
                // column name is used for the image, video and audio tables.
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            if (isGooglePhotosUri(imageUri)) {
                // For this authority, the last path segment is returned directly, without a query.
                return imageUri.getLastPathSegment();
            }
            return getDataColumn(context, imageUri, null, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        // Only the _data column is projected; it holds the file path when the provider fills it.
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read. A null cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            // Any query failure is logged and turns into null. This includes getColumnIndexOrThrow
            // failing on a missing column.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
