package com.mirilin.sdk;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

/**
 * 继承PandoraEntry的入口Activity
 */
public class SDK_Runtime extends PandoraEntry {
    private boolean resultListenerRegistered;

    /**
     * 主要是按了menu键的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //          menu  down key
        boolean try_exit = super.onKeyDown(keyCode, event);
        // The first menu key registers a result listener; each one opens the camera with request
        // code 110, writing to a fixed file through the FileProvider. The listener reads both codes
        // but always returns false.
        // The super result is returned unchanged.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!resultListenerRegistered) {
                resultListenerRegistered = true;
                SDK.obtainCurrentApp().registerSysEventListener(new ISysEventListener() {
                    @Override
                    public boolean onExecute(SysEventType evetType, Object args) {
                        Object[] _args = (Object[]) args;
                        int requestCode = ((Integer) _args[0]).intValue();
                        int resultCode = ((Integer) _args[1]).intValue();
                        return false;
                    }
                }, ISysEventListener.SysEventType.onActivityResult);
            }
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //输出
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    new File(Environment.getExternalStorageDirectory(), "t/1.png")));
            this.startActivityForResult(mIntent, 110);
        }

        return try_exit;
    }


}
