/*
 * Draws an animated strip from two copies of one image placed side by side, each one image width
 * wide. startAnimation drives the view's horizontal scroll from 0 to one image width in a loop, so
 * the pair slides left; stopAnimation cancels that loop. Unless both measure specs are exact, the
 * view sizes itself from the screen width and the image's minimum height.
 */
package com.privaro.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.privaro.miaocloud.R;
import com.privaro.utils.Util;

public class RecordingView extends View {

    Drawable leftDrawable;
    Drawable rightDrawable;
    int drawableWidth;
    int drawableHeight;
    ValueAnimator animator;

    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    private void initDrawables() {
        leftDrawable = getResources().getDrawable(R.mipmap.sdk_recording);
        drawableWidth = leftDrawable.getMinimumWidth();
        drawableHeight = leftDrawable.getMinimumHeight();
        // Both copies are 5 px shorter than the image's minimum height, and the right one starts
        // where the left ends, e.g. a 60 px image gives 0 to 60 and 60 to 120.
        leftDrawable.setBounds(0, 0, drawableWidth, drawableHeight-5);
        rightDrawable = getResources().getDrawable(R.mipmap.sdk_recording);
        rightDrawable.setBounds(drawableWidth, 0, drawableWidth*2, drawableHeight-5);
    }

    /**
     * 开始动画
     */
    public void startAnimation(){
        // Once the scroll reaches one image width, the right copy sits where the left began. The
        // restart therefore shows no jump. An earlier animator is stopped first.
        stopAnimation();
        animator = ValueAnimator.ofInt(0, drawableWidth);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Each pass over one image width takes 800 ms at a constant rate.
        animator.setDuration(800);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offestX = (Integer)animation.getAnimatedValue();
                // scrollTo shifts the drawing left by the value, e.g. 30 with a 60 px image shows
                // the left copy at -30 to 30 and the right copy at 30 to 90.
                scrollTo(offestX, 0);
            }
        });
        animator.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimation(){
        // Only a started, running animator is cancelled; the scroll offset stays where the
        // animation left it.
        if(animator != null && animator.isRunning() && animator.isStarted()){
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        leftDrawable.draw(canvas);
        rightDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if(widthSpecMode == MeasureSpec.EXACTLY
                && heightSpecMode == MeasureSpec.EXACTLY){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(Util.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(drawableHeight, MeasureSpec.EXACTLY));
        }
    }
}
