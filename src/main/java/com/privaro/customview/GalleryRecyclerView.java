/*
 * Shows a one-row or one-column list in which the child nearest the middle counts as selected and
 * is scrolled to sit on the middle line. Orientation picks the axis for both the
 * LinearLayoutManager and ChildViewMetrics, which every distance check reads. A scroll listener
 * tracks state changes. When scrolling stops, it re-centers the middle child and reports a new
 * selection through OnViewSelectedListener; on each scroll step it refreshes the children's edge
 * margins. Touches on side children are turned into centering those children instead of reaching
 * them. setSelectPosition either centers an attached child or scrolls first and finishes the
 * selection when scrolling goes idle.
 */
package com.privaro.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class GalleryRecyclerView extends RecyclerView {
    /**
     * Values 0 and 1 match LinearLayoutManager's HORIZONTAL and VERTICAL constants, so intValue
     * can be passed straight to its constructor.
     */
    public enum Orientation {
        HORIZONTAL(0), VERTICAL(1);
        int value;
        Orientation(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public interface OnViewSelectedListener {
        void onViewSelected(View view, int position);
    }

    /**
     * Called on ACTION_DOWN from both onInterceptTouchEvent and onTouchEvent.
     */
    public interface TouchDownListem{
        void onTouchDown();
    }

    /**
     * Reads a child's size, start coordinate and center along the scroll axis only, so the rest of
     * the class can ignore orientation.
     */
    private static class ChildViewMetrics {
        private Orientation orientation;

        public ChildViewMetrics(Orientation orientation) {
            this.orientation = orientation;
        }

        public int getSize(View view) {
            if(orientation == Orientation.VERTICAL) {
                return view.getHeight();
            }
            else {
                return view.getWidth();
            }
        }

        public float getPosition(View view) {
            if(orientation == Orientation.VERTICAL) {
                return view.getY();
            }
            else {
                return view.getX();
            }
        }

        /**
         * Size is halved in integer math before the add, e.g. a 201 px child at x = 10 gives 10 +
         * 100 = 110.
         */
        public float getCenter(View view) {
            return getPosition(view) + getSize(view)/2;
        }
    }

    private OnViewSelectedListener viewSelectedListener;
    private TouchDownListem touchDownListener;
    /**
     * Set when a drag starts while isTouching is false, or by rapid touch events during a drag.
     * When true at idle the middle child is re-centered, and tap-to-center on ACTION_UP is
     * skipped.
     */
    private boolean isAutoScrolling = false;
    /**
     * Set on SCROLL_STATE_SETTLING and cleared on idle; it is set only by the scroll listener, not
     * by touch events.
     */
    private boolean isTouching = false;
    /**
     * Last state seen by the scroll listener; onChildAttachedToWindow and dispatchTouchEvent read
     * it.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Wall-clock time of the previous dispatched touch event, compared against a 20 ms window.
     */
    private long lastTouchTime = 0;

    /**
     * Adapter position last reported by notifySelected; it starts at 0, so no callback fires if
     * the first settled middle item is position 0.
     */
    private int currentPosition;
    /**
     * Set together with pendingPosition when setSelectPosition must scroll first; consumed at the
     * next idle state.
     */
    private boolean pendingSelect;
    private int pendingPosition;

    private LinearLayoutManager layoutManager;
    private ChildViewMetrics metrics;
    /**
     * Guards the one-time centering in onChildAttachedToWindow; it is never reset.
     */
    private boolean initialized;
    private Handler handler = new Handler();
    private boolean canScale = false;
    private boolean canAlpha = false;
    private Orientation orientation = Orientation.HORIZONTAL;
    private float baseScale = 1.f;
    private float baseAlpha = 1.f;

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * setOrientation must run before anything reads metrics or the layout manager, because both
     * are created there.
     */
    private void init() {
        setHasFixedSize(true);
        setOrientation(orientation);
        initListeners();
    }

    /**
     * Positive when the child's center lies past the middle, e.g. center 700 in a 1080 px wide
     * view gives 700 - 540 = 160; centerView scrolls by exactly this amount.
     */
    private int getDistanceToCenter(View child) {
        return (int)metrics.getCenter(child) - getCenterLocation();
    }

    /**
     * Returns the attached child whose center is closest to the given coordinate along the scroll
     * axis, or null when there are no children.
     */
    private View getChildNearPosition(int position) {
        if(getChildCount() <= 0)
        {
            return null;
        }
        // Initial bound of 9999 px: a child is picked only if its center is nearer than that.
        int minDistance = 9999;
        View closet = null;
        for(int index = 0; index < getChildCount(); ++index) {
            final View child = getChildAt(index);
            final int distance = (int) metrics.getCenter(child) - position;
            // The strict comparison keeps the first of two equally close children.
            if(Math.abs(distance) < Math.abs(minDistance)) {
                minDistance = distance;
                closet = child;
            }
        }
        return closet;
    }

    private void initListeners() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A target requested by setSelectPosition outside the visible children is retried
                // once the scroll that brings it in has ended.
                if(pendingSelect && newState == SCROLL_STATE_IDLE) {
                    pendingSelect = false;
                    setSelectPosition(pendingPosition);
                }
                // A drag that begins while isTouching is false marks the scroll as auto-scrolling,
                // so the following idle re-centers.
                if(newState == SCROLL_STATE_DRAGGING)
                {
                    if(!isTouching){
                        isAutoScrolling = true;
                    }
                }
                else if(newState == SCROLL_STATE_IDLE) {
                    // Centering starts a smooth scroll, which passes through settling back to idle
                    // and reruns this branch; the loop ends once the middle child's scale fraction
                    // is 0.
                    if(isAutoScrolling) {
                        centerView(getCenterView());
                    }
                    isAutoScrolling = false;
                    isTouching = false;
                    // Any nonzero distance of the middle child from the middle triggers another
                    // centering, so idle re-centers after a drag or fling.
                    if(getCenterView() != null && getScaleFraction(getCenterView())>0){
                        centerView(getCenterView());
                    }
                    // Runs on every idle, including those ended by centering scrolls, but calls
                    // the listener only when the adapter position changed.
                    notifySelected();
                }
                else if(newState == SCROLL_STATE_SETTLING) {
                    // Settling sets isTouching, which makes a following drag count as manual and
                    // enables the fast-event check in dispatchTouchEvent.
                    isTouching = true;
                }
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Margins are refreshed on each scroll step so that children which become the
                // first or last adapter item get their edge margin.
                updateChildrenStyle();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Distance between the view's middle and the child's center, divided by the middle coordinate
     * plus the child's size. E.g. middle 540, child center 740 and size 200 give 200 / 740 ≈ 0.27;
     * the result is 0 only when the child is exactly centered.
     */
    private float getScaleFraction(View child) {
        final float centerPosition = getCenterLocation();
        final float childCenterPosition = metrics.getCenter(child);
        return  (Math.max(centerPosition, childCenterPosition) - Math.min(centerPosition, childCenterPosition))/
                (centerPosition+metrics.getSize(child));
    }

    private void notifySelected() {
        int newPosition;
        final View currentCenterView = getCenterView();
        newPosition = getChildAdapterPosition(currentCenterView);
        if(viewSelectedListener != null && newPosition != currentPosition) {
            viewSelectedListener.onViewSelected(currentCenterView, newPosition);
        }
        currentPosition = newPosition;
    }

    /**
     * Reapplies edge margins to every attached child and, when enabled, sets scale and alpha to 1.
     */
    private void updateChildrenStyle() {
        for(int index = 0; index < getChildCount(); ++index) {
            final View child = getChildAt(index);
            setMarginsForChild(child);
            getScaleFraction(child);
            if(canScale){
                child.setScaleX(1f);
                child.setScaleY(1f);
            }
            if(canAlpha) {
                child.setAlpha(1f);
            }
        }
    }

    /**
     * Half the measured length along the scroll axis, e.g. a view 1080 px wide gives 540; the
     * result is 0 before measuring.
     */
    private int getCenterLocation() {
        int center = 0;
        center = (orientation == Orientation.VERTICAL) ?
                getMeasuredHeight() :
                getMeasuredWidth();
        return center/2;
    }

    @TargetApi(VERSION_CODES.KITKAT)
    private void setMarginsForChild(View child) {
        int start = 0;
        int top = 0;
        int end = 0;
        int bottom = 0;
        // The first and last adapter items get half the view's length as a leading or trailing
        // margin. Every other child has its margins set to 0, which also clears margins left on
        // recycled views.
        int lastChildPosition = getLayoutManager().getItemCount() - 1;
        int currentChildPosition = getChildAdapterPosition(child);
        if(orientation == Orientation.VERTICAL) {
            if(currentChildPosition == 0) {
                top = getCenterLocation();
            }
            if(currentChildPosition == lastChildPosition) {
                bottom = getCenterLocation();
            }
        }
        else {
            if(currentChildPosition == 0) {
                start = getCenterLocation();
            }
            if(currentChildPosition == lastChildPosition) {
                end = getCenterLocation();
            }
        }

        // For horizontal lists on API 17+, start and end margins are set before the plain margins
        // below. Under RTL, left and right are swapped so the leading margin lands on the right.
        if(orientation == Orientation.HORIZONTAL && Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).setMarginStart(start);
        	((ViewGroup.MarginLayoutParams)child.getLayoutParams()).setMarginEnd(end);
        }

        if(ViewCompat.getLayoutDirection(child) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).setMargins(end, top, start, bottom);
        }
        else {
            ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).setMargins(start, top, end, bottom);
        }

        // Layout is not requested while the child is already being laid out; isInLayout needs API
        // 18.
        if(Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2) {
            if(!child.isInLayout()) {
                child.requestLayout();
            }
        }
    }

    /**
     * Maps a single signed distance onto the active axis; a positive value moves content toward
     * the start so later items come into view.
     */
    public void smoothScrollByOffset(int offset) {
        if(orientation == Orientation.VERTICAL) {
            super.smoothScrollBy(0, offset);
        }
        else {
            super.smoothScrollBy(offset, 0);
        }
    }

    /**
     * stopScroll halts any fling first, so the offset is measured against positions that will not
     * keep moving and the new scroll replaces the old one.
     */
    public void centerView(View child) {
        if(child == null) {
            return;
        }
        stopScroll();
        final int offset = getDistanceToCenter(child);
        if(offset != 0) {
            smoothScrollByOffset(offset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Two events less than 20 ms apart during a drag that followed a settle flag the gesture
        // as auto-scrolling, which disables tap-to-center for its ACTION_UP.
        long now = System.currentTimeMillis();
        if(isTouching && scrollState == RecyclerView.SCROLL_STATE_DRAGGING){
            if(now - lastTouchTime < 20){
                isAutoScrolling = true;
            }
        }
        lastTouchTime = now;
        // Nearest child to the touch coordinate along the scroll axis; null when no children are
        // attached.
        int rawPosition = (orientation == Orientation.VERTICAL) ? (int)event.getY() : (int)event.getX();
        View rawView = getChildNearPosition(rawPosition);
        // Lifting a finger over a side child centers that child and consumes the event, so
        // RecyclerView does not see that ACTION_UP.
        if(!isAutoScrolling && event.getAction() == MotionEvent.ACTION_UP && rawView != getCenterView()) {
            centerView(rawView);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Child nearest the middle line, or null when nothing is attached.
     */
    public View getCenterView() {
        final int center = getCenterLocation();
        return getChildNearPosition(center);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getScrollOffset() {
        if(orientation == Orientation.VERTICAL) {
            return computeVerticalScrollOffset();
        }
        else {
            return computeHorizontalScrollOffset();
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // The first child attached while idle centers the middle child and styles children once;
        // later attachments rely on the scroll listener.
        if(!initialized && scrollState == SCROLL_STATE_IDLE) {
            initialized = true;
            centerView(getCenterView());
            updateChildrenStyle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any callbacks still queued on this view's own handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_DOWN && touchDownListener != null) {
            touchDownListener.onTouchDown();
        }
        int rawPosition = (orientation == Orientation.VERTICAL) ? (int)e.getY() : (int)e.getX();
        View rawView = getChildNearPosition(rawPosition);
        // Any event nearer a side child than the middle one is intercepted, so only the middle
        // child receives touches directly.
        if(rawView != getCenterView()) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_DOWN && touchDownListener != null) {
            touchDownListener.onTouchDown();
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void scrollToPosition(int position) {
        // Scrolls from the child nearest the middle by the difference in positions times the first
        // child's size, assuming equal sizes. Needs at least one attached child. Example: 200 px
        // children, child 1 centered and position 3 scroll 400 px.
        int offset = metrics.getSize(getChildAt(0));
        offset = offset * position;
        offset = metrics.getSize(getChildAt(0));
        // The second term adds how far the current middle child is off the middle, so the target
        // ends up centered rather than shifted by that remainder.
        offset = offset * (position - getChildAdapterPosition(getCenterView()))
                + getDistanceToCenter(getCenterView());
        smoothScrollByOffset(offset);
    }

    public void setBaseAlpha(float baseAlpha) {
        // Stored as one minus the argument, e.g. 0.3 becomes 0.7.
        this.baseAlpha = 1- baseAlpha;
    }

    public void setBaseScale(float baseScale) {
        // Stored as one minus the argument, like the base alpha.
        this.baseScale = 1 - baseScale;
    }

    public void setCanAlpha(boolean canAlpha) {
        this.canAlpha = canAlpha;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        viewSelectedListener = listener;
    }

    /**
     * Replaces the metrics and installs a new non-reversed layout manager, so it can be called
     * later to switch axis.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        metrics = new ChildViewMetrics(orientation);
        layoutManager = new LinearLayoutManager(getContext(), orientation.intValue(), false);
        setLayoutManager(layoutManager);
    }

    public void setSelectPosition(final int position) {
        // The layout positions of the first and last attached children give the visible range, so
        // at least one child must be attached.
        int firstPosition = getChildLayoutPosition(getChildAt(0));
        int lastPosition = getChildLayoutPosition(getChildAt(getChildCount() - 1));
        final int nextPosition = position;
        if (nextPosition < firstPosition) {
            // 与后面超出的情况相同：先滚过去，滚动结束时再选中
            smoothScrollToPosition(nextPosition);
            pendingPosition = nextPosition;
            pendingSelect = true;
        } else if (nextPosition <= lastPosition) {
            final int topIndex = firstPosition;
            // Centering is posted with a 1 ms delay so it runs on a later message loop turn. The
            // child index is the target minus the first layout position, e.g. first 5 and target 7
            // give index 2.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerView(getChildAt(nextPosition - topIndex));
                }
            }, 1);
        } else {
            // Target is beyond the visible children: scroll there first, then select once the scroll ends
            smoothScrollToPosition(nextPosition);
            pendingPosition = nextPosition;
            pendingSelect = true;
        }
    }

    public void setTouchDownlistem(TouchDownListem listem){
        this.touchDownListener = listem;
    }
}
