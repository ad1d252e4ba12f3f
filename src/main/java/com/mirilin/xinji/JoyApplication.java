/*
 * Application subclass that runs after DCloudApplication's own setup when the process starts. On
 * Android 9 and above it suppresses the hidden-API warning dialog. It then initialises the
 * TaskClientManager SDK with a fixed key and debug turned off.
 */
package com.mirilin.xinji;

import android.os.Build;

import com.privaro.manager.TaskClientManager;

import io.dcloud.application.DCloudApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JoyApplication extends DCloudApplication {

    // Android 9 及以上：标记隐藏 API 警告已显示，避免弹出提示框
    private void disableAPIDialog(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)return;
        try {
            // Reaches ActivityThread through reflection. currentActivityThread is static, hence
            // invoke(null), and the instance's mHiddenApiWarningShown field is then set to true.
            // Any failure, such as a member not existing, is caught and only printed, so startup
            // continues.
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化任务SDK
     */
    private void initPrivaRo(){
        // Because Application.onCreate runs before any activity, initSDK and setDebug happen
        // before any page can call setProfileId or jumpToTask.
        TaskClientManager.getInstance().initSDK(this,"ty_xjapp");
        TaskClientManager.getInstance().setDebug(false);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        this.disableAPIDialog();

        this.initPrivaRo();
    }
}
