/*
 * Clips an ImageView's drawable to either a centered circle or a rounded rectangle and draws one
 * or two stroked borders around it. The constructor reads the styled attributes and fills the
 * corner arrays, onSizeChanged fixes the border and content rectangles, and onDraw uses that
 * state: it paints the drawable into an offscreen layer, keeps only the part inside the shape,
 * tints it, then strokes the borders on top. The setters change the shared fields and then redraw,
 * and some also rebuild the corner arrays and border rectangle.
 */
package com.privaro.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privaro.miaocloud.R;
import com.privaro.utils.Util;

/**
 * 定义一个NiceImageView
 * Define a NiceImageView
 */
public class NiceImageView extends ImageView {

    private Context context;//上下文
    private boolean isCoverSrc;//是否覆盖了原图src
    private boolean isCircle;//是否是个圆
    private int borderWidth;//边框的宽度
    private int borderColor = Color.WHITE;//边框的颜色
    private int innerBorderWidth;//内边框的宽度
    private int innerBorderColor = Color.WHITE;//内边框的颜色
    /**
     * A positive cornerRadius overrides all four per-corner radii in updateCornerRadii.
     */
    private int cornerRadius;//边角的弧度，也普通模式下圆角矩形
    private int cornerTopLeftRadius;//左上的角的弧度
    private int cornerTopRightRadius;//右上角的弧度
    private int cornerBottomLeftRadius;//左下角的弧度
    private int cornerBottomRightRadius;//右下角的弧度
    private int maskColor;

    private Path path = new Path();
    private Paint paint = new Paint();
    private float radius;//绘制圆
    /**
     * Path.addRoundRect layout: an x,y pair for each corner, clockwise from top-left (top-left,
     * top-right, bottom-right, bottom-left).
     */
    private float[] radii;//8个弧度值，决定边框的路径
    /**
     * Each value is the outer radius less half the border width, so the image corner follows the
     * inner edge of the stroke; for example, radius 20 with border 8 gives 16.
     */
    private float[] innerRadii;//图片区域的圆角
    private RectF contentRect;
    private RectF borderRect;
    private int viewWidth;
    private int viewHeight;
    private Xfermode xfermode;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NiceImageView, 0, 0);
        for (int i = 0; i < array.getIndexCount(); i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.NiceImageView_is_cover_src) {
                isCoverSrc = array.getBoolean(attr, isCoverSrc);
            } else if (attr == R.styleable.NiceImageView_is_circle) {
                isCircle = array.getBoolean(attr, isCircle);
            } else if (attr == R.styleable.NiceImageView_border_width) {
                borderWidth = array.getDimensionPixelSize(attr, borderWidth);
            } else if (attr == R.styleable.NiceImageView_border_color) {
                borderColor = array.getColor(attr, borderColor);
            } else if (attr == R.styleable.NiceImageView_inner_border_width) {
                innerBorderWidth = array.getDimensionPixelSize(attr, innerBorderWidth);
            } else if (attr == R.styleable.NiceImageView_inner_border_color) {
                innerBorderColor = array.getColor(attr, innerBorderColor);
            } else if (attr == R.styleable.NiceImageView_corner_radius) {
                cornerRadius = array.getDimensionPixelSize(attr, cornerRadius);
            } else if (attr == R.styleable.NiceImageView_corner_top_left_radius) {
                cornerTopLeftRadius = array.getDimensionPixelSize(attr, cornerTopLeftRadius);
            } else if (attr == R.styleable.NiceImageView_corner_top_right_radius) {
                cornerTopRightRadius = array.getDimensionPixelSize(attr, cornerTopRightRadius);
            } else if (attr == R.styleable.NiceImageView_corner_bottom_left_radius) {
                cornerBottomLeftRadius = array.getDimensionPixelSize(attr, cornerBottomLeftRadius);
            } else if (attr == R.styleable.NiceImageView_corner_bottom_right_radius) {
                cornerBottomRightRadius = array.getDimensionPixelSize(attr, cornerBottomRightRadius);
            } else if (attr == R.styleable.NiceImageView_mask_color) {
                maskColor = array.getColor(attr, maskColor);
            }
        }
        array.recycle();
        // Arrays and rectangles are created before updateCornerRadii runs, because that method
        // writes into them.
        radii = new float[8];
        innerRadii = new float[8];
        borderRect = new RectF();
        contentRect = new RectF();
        // DST_IN keeps the already drawn image only where the shape drawn later is opaque; onDraw
        // uses this to cut the image to the shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        updateCornerRadii();
        resetInnerBorderWidth();
    }

    //更新边角
    private void updateCornerRadii() {
        // In circle mode the radii are not used, because onDraw builds the shape from radius
        // alone.
        if (isCircle) {
            return;
        }
        if (cornerRadius > 0) {
            for (int index = 0; index < radii.length; index++) {
                radii[index] = cornerRadius;
                innerRadii[index] = cornerRadius - (float) borderWidth / 2;
            }
        } else {
            radii[0] = radii[1] = cornerTopLeftRadius;
            radii[2] = radii[3] = cornerTopRightRadius;
            radii[4] = radii[5] = cornerBottomRightRadius;
            radii[6] = radii[7] = cornerBottomLeftRadius;

            innerRadii[0] = innerRadii[1] = cornerTopLeftRadius - (float) borderWidth / 2;
            innerRadii[2] = innerRadii[3] = cornerTopRightRadius - (float) borderWidth / 2;
            innerRadii[4] = innerRadii[5] = cornerBottomRightRadius - (float) borderWidth / 2;
            innerRadii[6] = innerRadii[7] = cornerBottomLeftRadius - (float) borderWidth / 2;
        }
    }

    private void resetInnerBorderWidth() {
        if (!isCircle) {
            // Inner borders are drawn only around circles, so rectangle mode always keeps this
            // width at 0.
            innerBorderWidth = 0;
        }
    }

    //设置边框
    private void updateBorderRect() {
        if (!isCircle) {
            // The rectangle is inset by half the border width because a stroke is centered on its
            // path; a 200x100 view with border 8 gives (4, 4, 196, 96), so the whole stroke stays
            // inside the view.
            borderRect.set((float) borderWidth / 2, (float) borderWidth / 2,
                    viewWidth - (float) borderWidth / 2, viewHeight - (float) borderWidth / 2);
        }
    }

    //更新图片框
    private void updateImageRect() {
        if (isCircle) {//设置圆
            // Circle mode uses a square of side equal to the shorter edge, centered in the view;
            // 200x100 gives radius 50 and rect (50, 0, 150, 100).
            radius = Math.min(viewWidth, viewHeight) / 2f;
            contentRect.set(viewWidth / 2f - radius, viewHeight / 2f - radius, viewWidth / 2f + radius, viewHeight / 2f + radius);
        } else {
            contentRect.set(0f, 0f, viewWidth, viewHeight);
            if (isCoverSrc) {
                // This makes contentRect the same object as borderRect, so later updateBorderRect
                // calls move the content area too.
                contentRect = borderRect;
            }
        }
    }

    //刷新布局
    private void refreshLayout(boolean isClearCorner) {
        if (isClearCorner) {
            // Clearing cornerRadius lets updateCornerRadii fall through to the four per-corner
            // values.
            cornerRadius = 0;
        }
        updateCornerRadii();
        updateBorderRect();
        invalidate();
    }

    //设置画笔
    private void setupPaint(int color, int strokeWidth) {
        // The path is shared with onDraw, so it is emptied before each border shape is added.
        path.reset();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    //绘制圆作为边框
    private void drawCircleBorder(Canvas canvas, int borderWidth, int borderColor, float radius) {
        setupPaint(borderColor, borderWidth);
        path.addCircle(viewWidth / 2f, viewHeight / 2f, radius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    //绘制圆角边框
    private void drawRoundBorder(Canvas canvas, int borderWidth, int borderColor, RectF rectF, float[] radii) {
        setupPaint(borderColor, borderWidth);
        path.addRoundRect(rectF, radii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    //绘制边框
    private void drawBorders(Canvas canvas) {
        if (isCircle) {
            if (borderWidth > 0) {
                // The stroke is centered at radius less half its width, so the outer edge touches
                // the circle's edge; radius 50 with border 4 strokes from 46 to 50.
                drawCircleBorder(canvas, borderWidth, borderColor, radius - (float) borderWidth / 2);
            }
            if (innerBorderWidth > 0) {
                // The inner ring sits just inside the outer one; with radius 50, border 4 and
                // inner border 2 it is centered at 45 and covers 44 to 46.
                drawCircleBorder(canvas, innerBorderWidth, innerBorderColor, radius - borderWidth - (float) innerBorderWidth / 2);
            }
        } else {
            if (borderWidth > 0) {
                drawRoundBorder(canvas, borderWidth, borderColor, borderRect, radii);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // All later drawing up to restore goes into an offscreen layer bounded by contentRect, so
        // the DST_IN step affects only this view's pixels.
        canvas.saveLayer(contentRect, null, Canvas.ALL_SAVE_FLAG);
        if (!isCoverSrc) {
            // Without cover mode the canvas is shrunk about the center to leave room for the
            // borders; view width 200 with border 4 and inner border 2 scales by (200-8-4)/200 =
            // 0.94. The clip shape drawn below shrinks with it.
            canvas.scale((viewWidth - 2 * borderWidth - 2 * innerBorderWidth) * 1f / viewWidth,
                    (viewHeight - 2 * borderWidth - 2 * innerBorderWidth) * 1f / viewHeight,
                    viewWidth / 2f, viewHeight / 2f);
        }

        super.onDraw(canvas);
        // Reset drops any stroke settings left by setupPaint during the previous draw.
        paint.reset();
        path.reset();
        if (isCircle) {
            path.addCircle(viewWidth / 2f, viewHeight / 2f, radius, Path.Direction.CCW);
        } else {
            path.addRoundRect(contentRect, innerRadii, Path.Direction.CCW);
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        canvas.drawPath(path, paint);
        paint.setXfermode(null);
        // A nonzero maskColor is filled over the clipped shape inside the layer, tinting only the
        // image area.
        if (maskColor != 0) {
            paint.setColor(maskColor);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
        // Borders are drawn after restore, so they are neither scaled nor clipped by the layer.
        drawBorders(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The border rect is set first because in cover mode contentRect shares it.
        updateBorderRect();
        updateImageRect();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int dpBorderWidth) {
        // Each dimension setter takes dp and stores the value converted by Util.dp2px.
        this.borderWidth = Util.dp2px(context, dpBorderWidth);
        refreshLayout(false);
    }

    public void setCornerBottomLeftRadius(int dpCornerRadius) {
        this.cornerBottomLeftRadius = Util.dp2px(context, dpCornerRadius);
        // Each per-corner setter passes true so that any uniform cornerRadius stops overriding the
        // single corner just set.
        refreshLayout(true);
    }

    public void setCornerBottomRightRadius(int dpCornerRadius) {
        this.cornerBottomRightRadius = Util.dp2px(context, dpCornerRadius);
        refreshLayout(true);
    }

    public void setCornerRadius(int dpCornerRadius) {
        this.cornerRadius = Util.dp2px(context, dpCornerRadius);
        refreshLayout(false);
    }

    public void setCornerTopLeftRadius(int dpCornerRadius) {
        this.cornerTopLeftRadius = Util.dp2px(context, dpCornerRadius);
        refreshLayout(true);
    }

    public void setCornerTopRightRadius(int dpCornerRadius) {
        this.cornerTopRightRadius = Util.dp2px(context, dpCornerRadius);
        refreshLayout(true);
    }

    public void setInnerBorderColor(int innerBorderColor) {
        this.innerBorderColor = innerBorderColor;
        // Color changes leave the geometry alone, so a redraw is enough.
        invalidate();
    }

    public void setInnerBorderWidth(int dpInnerBorderWidth) {
        this.innerBorderWidth = Util.dp2px(context, dpInnerBorderWidth);
        // Outside circle mode this puts the width back to 0.
        resetInnerBorderWidth();
        invalidate();
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }
}
