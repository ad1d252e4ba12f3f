/*
 * Draws a horizontal scale and turns drags and flings into a position counted in small ticks from
 * startValue. All motion is kept as mOffset, a pixel distance. setOffset clamps it to
 * 0..maxOffset, rounds it to the nearest tick for mPosition, and notifies the listener only when
 * that tick changes. When a drag ends slowly, or a Scroller fling driven through computeScroll
 * runs out, alignToScale animates mOffset onto the exact tick. Every setter calls updateRange,
 * which recomputes the tick count, stops motion and snaps to the clamped position, so setters can
 * run in any order.
 */
package com.privaro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 横向刻度尺。刻度从 startValue 到 endValue，每个大分区代表 partitionValue，分成
 * smallPartitionCount 个小刻度，每个小刻度代表 minValue。手指拖动或快速滑动刻度，停下后对齐到
 * 最近的小刻度；中线所指的值以（大分区起点的值, 分区内第几个小刻度）回调给 OnValueChangeListener。
 */
public class RulerView extends View {

    private static final int COLOR_SCALE = Color.parseColor("#9E9E9E");
    private static final int COLOR_INDICATOR = Color.parseColor("#73b943");

    private int mStartValue = 0;
    private int mEndValue = 100;
    private int mPartitionValue = 10;
    private int mSmallPartitionCount = 10;
    private float mMinValue = 1.0f;
    /**
     * Pixel width of one big partition, 100 dp by default; a small tick is this width divided by
     * smallPartitionCount.
     */
    private float mPartitionWidth;

    /** 可选的小刻度总数 */
    private int mMaxPosition;
    /** 中线所指的小刻度序号（相对 startValue） */
    private int mPosition;
    /** 中线相对起点的滚动距离（px） */
    private float mOffset;

    private OnValueChangeListener mListener;

    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * X of the previous touch event, so each move scrolls by the finger's change since then.
     */
    private float mLastX;
    /**
     * True while the Scroller drives mOffset; otherwise computeScroll leaves the Scroller alone.
     */
    private boolean mScrolling;

    /**
     * 中线所指值变化的回调
     *
     * @param intVal      所在大分区起点的值
     * @param fractionVal 分区内的小刻度数（0 到 smallPartitionCount - 1）
     */
    public interface OnValueChangeListener {
        void onValueChange(int intVal, int fractionVal);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPartitionWidth = dp(100f);
        mScalePaint.setColor(COLOR_SCALE);
        mScalePaint.setStrokeWidth(dp(1f));
        mTextPaint.setColor(COLOR_SCALE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        mIndicatorPaint.setColor(COLOR_INDICATOR);
        mIndicatorPaint.setStrokeWidth(dp(3f));
        mIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // With the defaults this gives (100 - 0) / 1.0 = 100 ticks.
        updateRange();
    }

    public void setStartValue(int startValue) {
        mStartValue = startValue;
        updateRange();
    }

    public void setEndValue(int endValue) {
        mEndValue = endValue;
        updateRange();
    }

    public void setPartitionWidthInDP(float partitionWidthInDP) {
        mPartitionWidth = dp(partitionWidthInDP);
        updateRange();
    }

    public void setPartitionValue(int partitionValue) {
        mPartitionValue = partitionValue;
        updateRange();
    }

    public void setSmallPartitionCount(int smallPartitionCount) {
        mSmallPartitionCount = smallPartitionCount;
        updateRange();
    }

    public void setMinValue(float minValue) {
        mMinValue = minValue;
        updateRange();
    }

    /**
     * 中线起始所在的小刻度（相对 startValue 的小刻度数），超出范围时取最近的端点
     */
    public void setOriginValueSmall(int originValueSmall) {
        // Stops any fling or snap first; otherwise computeScroll would move the ruler off the new
        // value.
        mScroller.forceFinished(true);
        mScrolling = false;
        mPosition = clampPosition(originValueSmall);
        // No callback is made here; the listener hears the value on the next tick change or when
        // it is set.
        mOffset = mPosition * smallWidth();
        invalidate();
    }

    /**
     * 设置监听，并立即回调当前值
     */
    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
        notifyValueChange();
    }

    public int getmSmallPartitionCount() {
        return mSmallPartitionCount;
    }

    private void updateRange() {
        // Example: start 0, end 100 and minValue 0.5 give round(100 / 0.5) = 200 ticks. A minValue
        // that is not positive, or an end below the start, gives 0, leaving a single tick.
        mMaxPosition = mMinValue > 0 ? Math.max(0, Math.round((mEndValue - mStartValue) / mMinValue)) : 0;
        mScroller.forceFinished(true);
        mScrolling = false;
        // Keeps the old position if it still fits, otherwise moves to the nearest end.
        mPosition = clampPosition(mPosition);
        mOffset = mPosition * smallWidth();
        invalidate();
    }

    private float smallWidth() {
        // When the count is not positive, the whole partition width is used, so nothing is divided
        // by zero.
        return mSmallPartitionCount > 0 ? mPartitionWidth / mSmallPartitionCount : mPartitionWidth;
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(mMaxPosition, position));
    }

    private float maxOffset() {
        return mMaxPosition * smallWidth();
    }

    private int partitionCount() {
        // Same guard for the value and label arithmetic: a count of 0 behaves like 1.
        return mSmallPartitionCount > 0 ? mSmallPartitionCount : 1;
    }

    private void notifyValueChange() {
        if (mListener != null) {
            int count = partitionCount();
            // Example: start 0, partitionValue 10, count 10 and position 37 give intVal 0 + 3 * 10
            // = 30 and fractionVal 7.
            mListener.onValueChange(mStartValue + (mPosition / count) * mPartitionValue, mPosition % count);
        }
    }

    /** 滚动距离变化后更新中线所指的小刻度 */
    private void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(maxOffset(), offset));
        float smallWidth = smallWidth();
        // Example: smallWidth 30 px and offset 95 px give round(3.17) = 3.
        int position = smallWidth > 0 ? clampPosition(Math.round(mOffset / smallWidth)) : 0;
        // A drag that stays within one tick produces no callbacks.
        if (position != mPosition) {
            mPosition = position;
            notifyValueChange();
        }
        invalidate();
    }

    /** 平滑对齐到当前小刻度 */
    private void alignToScale() {
        // Scroller works in ints, so both values are rounded. A gap under half a pixel counts as
        // aligned, and the offset is then set exactly.
        int target = Math.round(mPosition * smallWidth());
        int current = Math.round(mOffset);
        if (current != target) {
            // Snaps over 200 ms.
            mScroller.startScroll(current, 0, target - current, 0, 200);
            mScrolling = true;
            invalidate();
        } else {
            mOffset = mPosition * smallWidth();
            mScrolling = false;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Defaults to 80 dp high when the parent does not fix the height; width falls back to the
        // suggested minimum.
        int height = resolveSize((int) dp(80f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float smallWidth = smallWidth();
        int count = partitionCount();

        canvas.drawLine(0, 0, width, 0, mScalePaint);

        if (smallWidth > 0) {
            // Draws only ticks within half a width of the centre line, plus one spare tick on each
            // side. Example: offset 300, centerX 200 and smallWidth 30 give first = floor(100 /
            // 30) - 1 = 2 and last = ceil(500 / 30) + 1 = 18.
            int first = (int) Math.floor((mOffset - centerX) / smallWidth) - 1;
            int last = (int) Math.ceil((mOffset + centerX) / smallWidth) + 1;
            first = Math.max(0, first);
            last = Math.min(mMaxPosition, last);
            float bigLength = height * 0.4f;
            float smallLength = height * 0.2f;
            float textY = bigLength + mTextPaint.getTextSize() + dp(4f);
            for (int i = first; i <= last; i++) {
                // Tick i lies at centerX when mOffset equals i * smallWidth, which is how the
                // centre line marks mPosition.
                float x = centerX + i * smallWidth - mOffset;
                // Every count-th tick starts a big partition and gets a long line and its value
                // label.
                if (i % count == 0) {
                    canvas.drawLine(x, 0, x, bigLength, mScalePaint);
                    String label = String.valueOf(mStartValue + (i / count) * mPartitionValue);
                    canvas.drawText(label, x, textY, mTextPaint);
                } else {
                    canvas.drawLine(x, 0, x, smallLength, mScalePaint);
                }
            }
        }

        // Drawn last so the indicator stays above the ticks.
        canvas.drawLine(centerX, 0, centerX, height * 0.5f, mIndicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mScrolling = false;
                mLastX = x;
                if (getParent() != null) {
                    // Stops parent views from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right lowers the offset, so the scale follows the finger under
                // the fixed centre line.
                setOffset(mOffset - (x - mLastX));
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                // Measures in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getXVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // The velocity is negated because a leftward swipe raises the offset. Bounds
                    // of 0..maxOffset keep the fling on the scale.
                    mScroller.fling(Math.round(mOffset), 0, -velocity, 0,
                            0, Math.round(maxOffset()), 0, 0);
                    mScrolling = true;
                    invalidate();
                } else {
                    alignToScale();
                }
                // Recycled on every up; the next touch obtains a new tracker.
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel carries no velocity to fling with, so it only snaps.
                alignToScale();
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScroll runs on every redraw; this flag keeps a finished or force-stopped Scroller
        // from moving the offset.
        if (!mScrolling) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // setOffset clamps the offset and updates the tick, so the listener follows a fling
            // tick by tick.
            setOffset(mScroller.getCurrX());
            postInvalidateOnAnimation();
        } else {
            // alignToScale either starts a short snap or, when already on the tick, clears
            // mScrolling, which ends the loop.
            alignToScale();
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
