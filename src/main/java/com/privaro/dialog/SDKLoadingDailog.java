/*
 * Builds a modal progress dialog. Builder collects a message and a back-key flag. create()
 * inflates the layout, sets the tip text, starts an endless rotation on the icon and places the
 * layout in a new dialog themed loadingDialog. Each create() call yields a separate dialog with
 * its own animation.
 */
package com.privaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaro.miaocloud.R;

/**
 * 加载中的对话框：旋转的图标加一行提示语
 */
public class SDKLoadingDailog extends Dialog {

    public SDKLoadingDailog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Defaults to false, so unless setCancelable(true) is called the back key does not close
         * the dialog.
         */
        private boolean isCancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 提示语
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 是否可以按返回键取消
         */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public SDKLoadingDailog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            LinearLayout layout = view.findViewById(R.id.dialog_loading_view);
            ImageView loadingView = view.findViewById(R.id.loading_view);
            TextView tipTextView = view.findViewById(R.id.tipTextView);
            // A null message keeps whatever text the layout defines.
            if (message != null) {
                tipTextView.setText(message);
            }
            // The pivot is at half the view's own width and height, so the icon spins around its
            // centre, one full turn per 1000 ms, repeated forever at constant speed because of the
            // linear interpolator.
            RotateAnimation rotate = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            loadingView.startAnimation(rotate);

            SDKLoadingDailog dialog = new SDKLoadingDailog(context, R.style.loadingDialog);
            dialog.setCancelable(isCancelable);
            // Touching outside never dismisses it, whatever isCancelable says.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
