package com.mirilin.sdk;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

/**
 * 继承PandoraEntry的入口Activity
 */
public class SDK_Runtime extends PandoraEntry {


    /**
     * 主要是按了menu键的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //          menu  down key
        boolean try_exit = super.onKeyDown(keyCode, event);
        // Menu key registers a result listener, then opens the camera with request code 110,
        // writing to a fixed file path. The listener reads both codes but always returns false.
        // The super result is returned unchanged.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            SDK.obtainCurrentApp().registerSysEventListener(new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType evetType, Object args) {
                    Object[] _args = (Object[]) args;
                    int requestCode = ((Integer) _args[0]).intValue();
                    int resultCode = ((Integer) _args[1]).intValue();
                    return false;
                }
            }, ISysEventListener.SysEventType.onActivityResult);
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //输出
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/t/1.png")));
            this.startActivityForResult(mIntent, 110);
        }

        return try_exit;
    }


}
