/*
 * Forwards SDK setup and a few calls to the shared MiaoPrivaRoManager instance, so both managers
 * act on the same state. initSDK hands the app id to CookieManager and then runs the inside setup,
 * which stores the Context that setProfileId and loadFile rely on. jumpToTask only opens
 * TaskShowActivity from the given context.
 */
package com.privaro.manager;

import android.content.Context;
import android.content.Intent;

import com.privaro.TaskShowActivity;
import com.privaro.interfaces.ClientInterface;
import com.privaro.utils.CookieManager;

/**
 * 基于SDKManager对外接口的进一步封装
 */
public class TaskClientManager {
    /**
     * Thin facade over MiaoPrivaRoManager that adds the app id handling.
     */
    String TAG = TaskClientManager.class.getSimpleName();
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static TaskClientManager instance;

    private ClientInterface listener;
    public boolean exist;

    private TaskClientManager() {
    }

    /**
     * 获取实例对象
     */
    public static TaskClientManager getInstance() {
        if (instance == null) {
            instance = new TaskClientManager();
        }
        return instance;
    }

    /**
     * SDK的初始化
     */
    public void initSDK(Context context, String appID) {
        CookieManager.getInstance().setApp(context, appID);
        MiaoPrivaRoManager.getInstance().insideSDKSetting(context);
    }

    public void setDebug(boolean debug) {
        MiaoPrivaRoManager.getInstance().setDebug(debug);
    }

    /**
     * 初始化user 标识
     */
    public void setProfileId(String profileId, String token) {
        // An empty token falls back to the default inside MiaoPrivaRoManager.
        MiaoPrivaRoManager.getInstance().setProfileId(profileId,token);
    }

    /**
     * 跳转到任务的主界面
     */
    public void jumpToTask(Context context) {
        Intent intent = new Intent(context, TaskShowActivity.class);
        context.startActivity(intent);
    }

    public void loadFile(String url) {
        MiaoPrivaRoManager.getInstance().loadFile(url);
    }

}
