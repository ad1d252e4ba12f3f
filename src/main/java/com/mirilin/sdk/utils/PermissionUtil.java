/*
 * Static wrappers over ContextCompat and ActivityCompat for runtime permissions. They cover single
 * and bulk grant checks, a filter that returns the permissions still needed, a state string for
 * one permission, and the request call. PermissionHelper uses getDeniedPermissions and
 * requestPermissions.
 */
package com.mirilin.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

/**
 * 请求权限正常流程：请求-用户取消或者同意-第二次请求，根据不同返回实现逻辑
 */
public class PermissionUtil {

    /**
     * 判断是否开启权限
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 返回需要申请的权限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Keeps the input order, and returns null rather than an empty array when nothing is
        // missing: [a granted, b not granted] gives [b].
        ArrayList<String> denied_permissions = new ArrayList<>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                denied_permissions.add(per);
            }
        }
        int size = denied_permissions.size();
        if (size > 0) {
            String[] result = new String[size];
            denied_permissions.toArray(result);
            return result;
        }
        return null;
    }

    /**
     * 返回指定权限的当前授权状态
     * @param permission 权限名称
     * @return 授权状态
     */
    public static String getPermissionState(Activity ctx, String permission) {
        String state = "unsupported";
        try {
            int result = ContextCompat.checkSelfPermission(ctx, permission);
            // When not granted, a pending rationale maps to "notdeny" and otherwise to
            // "undetermined". "undetermined" covers both never-asked and refused-for-good
            // permissions, because the rationale is false in both cases.
            if(result != PackageManager.PERMISSION_GRANTED) {
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(ctx, permission);
                state = shouldShowRationale?"notdeny":"undetermined";
            } else {
                state = "authorized";
            }
        } catch (IllegalArgumentException e) {}
        return state;
    }

    /**
     * 获取App的 targetSdkVersion
     */
    private static int getTargetSdkVersion(Context context){
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        }catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and 0 is returned.
            e.printStackTrace();
        }
        return targetSdkVersion;
    }
    /**
     * 检查权限
     * @param context 上下文
     * @param permission 权限名称
     * @return 是否有权限
     */
    public static boolean hasPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限
     * @param context 上下文
     * @param permissions 权限名称
     * @return 是否有这些权限
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            int grantResult = ContextCompat.checkSelfPermission(context, permission);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 申请权限
     * @param context 上下文
     * @param permissions 权限名称
     * @param requestCode 请求码
     */
    public static void requestPermissions(Activity context, String[] permissions, int requestCode){
        Log.d("rePermissions--222--",permissions.toString());
        // The request is asynchronous: results arrive at the activity's permission result
        // callback, not here.
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }


}
