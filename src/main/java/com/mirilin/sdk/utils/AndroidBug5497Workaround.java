/*
 * Keeps an activity's content view sized to the part of the window left visible, for example above
 * a soft keyboard. assistActivity attaches a global-layout listener to the first child of
 * android.R.id.content. On each layout pass the listener measures the visible height and, when it
 * has changed, sets the child's layout height and requests a new layout. The listener holds the
 * instance, so callers need no reference.
 */
package com.mirilin.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 本方法目的是解决当软键盘弹出时，如果输入框被软键盘遮挡，则自动向上弹出，以保证输入框可见
 * 在当前activity的oncreate方法中调用assistActivity（this）即可
 *
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private Activity activity;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        this.activity=activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        // The cast relies on the child's parent being the content FrameLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first pass always resizes. Later passes resize
        // only on a change, which stops requestLayout from triggering itself endlessly.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView()
                    .getHeight();
            int heightDifference;
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
                //减去标题栏（包括状态栏）高度
                Rect insets=new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(insets);
                usableHeightSansKeyboard-=insets.top;
            }
            heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The two steps net out to usableHeightNow: a root of 1920 and a usable height of 1100
            // give a difference of 820 and a height of 1920 - 820 = 1100.
            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 计算主内容容器布局可见高度
     * @return 布局的可见高度
     */
    private int computeUsableHeight() {
        //默认返回值
        int result=0;
        Rect outRect=new Rect();
        //获取contentView所在的矩形区域
        mChildOfContent.getWindowVisibleDisplayFrame(outRect);

        //矩形顶部到窗口顶部的距离
        int top_distance=0;
        //获取标题栏及状态栏高度
        Rect insets=new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(insets);
        top_distance=insets.top;

        //矩形的底部（bottom） - 顶部（top） ：即为矩形的高
        result=outRect.bottom-outRect.top;
        // From KitKat on, the decor frame's top is added back: a frame from 72 to 1100 gives 1028,
        // and a top of 72 makes it 1100.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //矩形的底部（bottom） - 矩形的顶部（top） + 矩形顶部到窗口顶部的距离
            result=outRect.bottom -outRect.top+top_distance;
        }
        return result;
    }
}
