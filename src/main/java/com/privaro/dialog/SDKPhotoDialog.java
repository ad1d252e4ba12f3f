/*
 * Builds a bottom sheet with a camera button and an album button. Builder stores the cancel flag
 * and two DialogInterface listeners. create() inflates the layout, wires both buttons, and pins
 * the window to the bottom edge at full width.
 */
package com.privaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privaro.miaocloud.R;

/**
 * 底部弹出的选图对话框：拍照 / 相册
 */
public class SDKPhotoDialog extends Dialog {

    public SDKPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        /**
         * True by default, and applied both to the back key and to outside touches.
         */
        private boolean isCancelable = true;
        private DialogInterface.OnClickListener cameraListener;
        private DialogInterface.OnClickListener albumListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * 点“拍照”时调用，which 为 DialogInterface.BUTTON_POSITIVE
         */
        public Builder setCameraListener(DialogInterface.OnClickListener listener) {
            this.cameraListener = listener;
            return this;
        }

        /**
         * 点“相册”时调用，which 为 DialogInterface.BUTTON_NEGATIVE
         */
        public Builder setAlbumListener(DialogInterface.OnClickListener listener) {
            this.albumListener = listener;
            return this;
        }

        /**
         * 点任一按钮先关闭对话框，再调对应的监听
         */
        public SDKPhotoDialog create() {
            final SDKPhotoDialog dialog = new SDKPhotoDialog(context, R.style.CustomMyDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_photo_dialog, null);
            TextView cameraView = view.findViewById(R.id.dialog_btn_camera);
            TextView galleryView = view.findViewById(R.id.dialog_btn_gallery);
            // The listener field is read through the builder at click time, so a listener set on
            // the builder after create() is still the one called.
            cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A missing listener leaves only the dismiss.
                    if (cameraListener != null) {
                        cameraListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            galleryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (albumListener != null) {
                        albumListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);
            // getWindow() can be null; the dialog then keeps the position and size its theme
            // gives.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Full screen width; the height stays as the theme and layout give it.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
