/*
 * Shows short toasts. The one-argument form uses an application context stored earlier by init,
 * and the two-argument form uses the context it is given.
 */
package com.privaro.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * SDK内的提示
 */
public class TaskToast {

    private static Context mContext;

    /**
     * 保存应用的Context，供 showToast(String) 使用
     */
    public static void init(Context context) {
        // The application context is stored instead of the caller's, so the static field never
        // keeps an activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * 用 init 保存的Context弹出短提示；未 init 时不提示
     */
    public static void showToast(String msg) {
        if (mContext == null) {
            return;
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
