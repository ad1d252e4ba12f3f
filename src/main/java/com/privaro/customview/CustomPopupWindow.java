/*
 * Builds a PopupWindow from a Builder: build() hands the Builder to the private constructor, which
 * applies its settings. That constructor measures the content view unconstrained, treats a width
 * or height of 0 as WRAP_CONTENT, and adds a transparent background when touches outside should
 * dismiss the popup. getWidth reports the content's measured width rather than the width that was
 * set.
 */
package com.privaro.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {
    private CustomPopupWindow(Builder builder) {
        super(builder.context);
        // Measuring up front lets getWidth return a real size before the popup is shown. A null
        // content view throws NullPointerException here.
        builder.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(builder.contentView);
        if(builder.height == 0){
            builder.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        setHeight(builder.height);
        if(builder.width == 0){
            builder.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        setWidth(builder.width);
        // 点击窗口外部时关闭窗口
        if(builder.outsideTouchable){
            // Without a background drawable, touches outside the popup would not dismiss it.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOutsideTouchable(builder.outsideTouchable);
        }
        setFocusable(builder.focusable);
        setTouchable(builder.touchable);
        if(builder.animationStyle != 0)
            setAnimationStyle(builder.animationStyle);
    }

    @Override
    public int getWidth() {
        return getContentView().getMeasuredWidth();

    }

    /**
     * Focusable and touchable default to true. Fields left unset stay at 0 or false and are
     * interpreted by the constructor.
     */
    public static final class Builder{
        private boolean focusable = true;
        private boolean touchable = true;
        /**
         * 设置外部可触
         */
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }
        /**
         * 设置宽度
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
        public Builder(Context context) {
            this.context = context;
        }
        /**
         * 设置View
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }
        /**
         * 构建
         */
        public CustomPopupWindow build(){
            return new CustomPopupWindow(this);
        }

        private View contentView;
        private int width;
        private int height;
        private boolean outsideTouchable;
        private Context context;
        private int animationStyle;
    }
}
