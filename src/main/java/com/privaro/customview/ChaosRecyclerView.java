/*
 * Lets child rows of a grouped list be swiped left to reveal a delete button. On ACTION_DOWN,
 * onTouchEvent picks the row under the finger. On ACTION_MOVE it drags that row's item_layout
 * between 0 and deleteWidth. On ACTION_UP it starts a 200 ms Scroller animation toward fully open
 * or fully closed, which computeScroll drives frame by frame before settling the swipe state. Only
 * one row is tracked at a time through itemLayout and touchPosition, and while that row is not
 * closed, a new press only closes it. A CustomGridLayoutManager and a GroupRecyAdapter are
 * required, and the adapter's row types decide which rows may swipe.
 */
package com.privaro.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.privaro.diet.CustomGridLayoutManager;
import com.privaro.diet.GroupRecyAdapter;
import com.privaro.miaocloud.R;

public class ChaosRecyclerView extends RecyclerView {
    /**
     * CLOSING means closing is animating and OPENING means opening is animating. computeScroll
     * turns them into CLOSE and OPENED (fully open) once the animation ends.
     */
    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPENING = 2;
    private static final int STATE_CLOSING = 1;
    private static final int STATE_OPENED = 3;
    private Context context;

    private int swipeState = STATE_CLOSE;//打开或者关闭
    /**
     * Re-read from the delete button on every press on a child row, and used as the upper clamp
     * for the row's horizontal scroll.
     */
    private int deleteWidth;//删除的宽度
    /**
     * Adapter position from the latest press. The delete click reads it when tapped, not when the
     * listener was set.
     */
    private int touchPosition;
    /**
     * Coordinates of the previous event, stored at the end of onTouchEvent. ACTION_MOVE measures
     * its deltas from them.
     */
    private int lastX;
    private int lastY;

    private Scroller scroller;
    private GroupRecyAdapter adapter;
    private LinearLayout itemLayout;
    private TextView deleteButton;
    private VelocityTracker velocityTracker;

    private boolean isSwiping;//是否正在滑动
    private boolean isDragging;//是否正在拖动状态
    private boolean isAnimating;//是否正在平滑移动
    private OnItemDeleteListener deleteListener;
    /**
     * Row type under the latest press. ACTION_MOVE and ACTION_UP branch on it instead of looking
     * the row up again.
     */
    private int itemViewType;

    public ChaosRecyclerView(Context context) {
        this(context, null);
    }

    public ChaosRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChaosRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The linear interpolator makes the open and close animation move at constant speed.
        scroller = new Scroller(context, new LinearInterpolator());
        // Released in onDetachedFromWindow and obtained again by the next touch.
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, the current x is applied and invalidate requests another
        // frame. The isAnimating flag makes the OPENING or CLOSING state settle exactly once after
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            itemLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (isAnimating) {
            isAnimating = false;
            if (swipeState == STATE_CLOSING) {
                swipeState = STATE_CLOSE;
            }
            if (swipeState == STATE_OPENING) {
                swipeState = STATE_OPENED;
            }

        }

    }


    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        isDragging = (state == SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Re-obtained here because onDetachedFromWindow recycles it and sets it to null.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        CustomGridLayoutManager manager = (CustomGridLayoutManager) getLayoutManager();
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 菜单已展开或正在动画时，不处理新的按下事件
                if (swipeState != STATE_CLOSE) {
                    if (swipeState == STATE_OPENED) {
                        // 关闭已展开的菜单
                        scroller.startScroll(itemLayout.getScrollX(), 0, -deleteWidth, 0, 200);
                        invalidate();
                        // 关闭动画结束前 itemLayout 不能换成别的行，computeScroll 结束时置为 CLOSE
                        swipeState = STATE_CLOSING;
                        isAnimating = true;
                    }
                    return false;
                }
                View view = findChildViewUnder(x, y);//获得该父控件下的子控件，参数是相对于父控件的坐标
                if (view == null) {
                    return false;
                }
                //记录要操作的View
                touchPosition = getChildViewHolder(view).getAdapterPosition();
                adapter = (GroupRecyAdapter) getAdapter();
                itemViewType = adapter.getItemViewType(touchPosition);
                //组不执行滑动事件
                if (GroupRecyAdapter.TYPE_HEAD == itemViewType) {
                    return false;
                }else if (GroupRecyAdapter.TYPE_CHILD  == itemViewType){
                    GroupRecyAdapter.ChildViewHolder childViewHolder = (GroupRecyAdapter.ChildViewHolder) getChildViewHolder(view);
                    itemLayout = childViewHolder.itemView.findViewById(R.id.item_layout);
                    if (itemLayout == null) {
                        return false;
                    }
                    deleteButton = itemLayout.findViewById(R.id.tv_delete);
                    deleteWidth = deleteButton.getWidth();
                    // The listener is replaced on every press and resets the row's scroll itself,
                    // without animation, after notifying the delete listener.
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除
                            deleteListener.onItemDelete(touchPosition);
                            //删除后回到原始位置
                            itemLayout.scrollTo(0, 0);
                            swipeState = STATE_CLOSE;
                        }
                    });
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // 处理上下左右滑动事件的冲突，上下滑动允许滑动，左右滑动禁止recyclerview上下滑动
                int dealtX = lastX - x;
                int dealtY = lastY - y;
                if (Math.abs(dealtX) > Math.abs(dealtY)) {
                    manager.setScrollEnabled(false);
                    // 组头和组尾不做左右滑动
                    if (GroupRecyAdapter.TYPE_GROUP == itemViewType) {
                        return false;
                    } else if (GroupRecyAdapter.TYPE_GROUP_FOOT == itemViewType) {
                        return false;
                    }

                    if (itemLayout == null) {
                        return false;
                    }
                    int scrollX = itemLayout.getScrollX();
                    isSwiping = true;
                    // Clamps the offset into 0..deleteWidth. For example, with deleteWidth 180,
                    // scrollX 170 and dealtX 20, the sum 190 pins the row at 180.
                    if (scrollX + dealtX <= 0) {
                        itemLayout.scrollTo(0, 0);
                        return true;
                    } else if (scrollX + dealtX >= deleteWidth) {
                        itemLayout.scrollTo(deleteWidth, 0);
                        return true;
                    }
                    itemLayout.scrollBy(dealtX, 0);//这里是用滑动的距离
                } else {
                    manager.setScrollEnabled(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (GroupRecyAdapter.TYPE_CHILD == itemViewType) {
                    isSwiping = false;
                    // Velocity in pixels per second. A fling counts only above 2000 and only when
                    // the horizontal speed is more than twice the vertical speed.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();

                    int upScrollX = itemLayout.getScrollX();
                    int deltaX;
                    if (Math.abs(xVelocity) > 2000 && Math.abs(xVelocity) / 2 > Math.abs(yVelocity)) {
                        if (xVelocity <= -2000) {
                            deltaX = deleteWidth - upScrollX;
                            swipeState = STATE_OPENING;
                        } else if (xVelocity > 2000) {
                            deltaX = -upScrollX;
                            swipeState = STATE_CLOSING;
                        } else {
                            deltaX = 0;
                        }
                    } else {
                        // A slow release snaps to the nearer end. For example, with deleteWidth
                        // 180 and upScrollX 100, the row opens because 100 ≥ 90, and deltaX is 80.
                        if (upScrollX < deleteWidth / 2) {
                            deltaX = -upScrollX;
                            swipeState = STATE_CLOSING;
                        } else {
                            deltaX = deleteWidth - upScrollX;
                            swipeState = STATE_OPENING;
                        }
                    }
                    //根据移动的距离  打开或者关闭菜单
                    Log.d("ChaosRecyclerView", "upScrollX====" + upScrollX + "deltaX====" + deltaX);
                    // A 200 ms animation finished by computeScroll, which settles OPENING or CLOSING.
                    scroller.startScroll(upScrollX, 0, deltaX, 0, 200);
                    isAnimating = true;
                    invalidate();
                    velocityTracker.clear();
                }
                break;

        }

        lastX = x;
        lastY = y;
        // The event is still passed to RecyclerView, so vertical scrolling keeps working alongside
        // the swipe.
        return super.onTouchEvent(e);
    }

    /**
     * Sets the listener called by the delete button.
     */
    public void setOnItemDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
