/*
 * Activity whose only work is to start or wake the push service through GTServiceManager when it
 * is created, passing itself.
 */
package com.mirilin.xinji;

import android.app.Activity;
import android.os.Bundle;

import com.igexin.sdk.GTServiceManager;

public class GTOV_Activity extends Activity {

    // 在 onCreate 回调中启动或唤醒 SDK Service
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GTServiceManager.getInstance().onActivityCreate(this);
    }
}
