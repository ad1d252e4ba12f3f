package com.privaro.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privaro.miaocloud.R;

/**
 * A View which dims its whole area and cuts a transparent circle into it,
 * drawing the bitmap set by setBitmap inside that circle.
 */
public class DrawImageView extends ImageView {
	/**
	 * Geometry follows the screen width, not the view size: centre (w/2, w/1.7), radius w/2.6. For
	 * w = 1080 that is centre (540, 635.3) and radius 415.4, so circleRect spans 124.6 to 955.4
	 * across.
	 */
	private final int screenWidth=getResources().getDisplayMetrics().widthPixels;
	/** The bitmap in memory */
	private Bitmap bitmap;
	/** The square around the circle that the bitmap is drawn into */
	private RectF circleRect;
	/** Paint for the circle border and the bitmap */
	private final Paint strokePaint;
	/** A clear paint - to cut the circle out of the dimmed background */
	private final Paint clearPaint;
	private final Paint redPaint;

	/** Here we create the paints */
	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint=new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(10);
		strokePaint.setStyle(Paint.Style.STROKE);

		clearPaint = new Paint();
		clearPaint.setColor(Color.RED);
		redPaint=new Paint();
		redPaint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// dim the whole view

		canvas.drawColor(getResources().getColor(R.color.sdk_cc000000));
		circleRect=new RectF(screenWidth/2-screenWidth/2.6f,screenWidth/1.7f-screenWidth/2.6f,screenWidth/2+screenWidth/2.6f,screenWidth/1.7f+screenWidth/2.6f);
		// clear a circle out of the dimmed background
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// This must come after drawColor so the cut removes the dim. The border is drawn after it
		// so it stays visible.
		canvas.drawCircle(screenWidth/2,(float)(screenWidth/1.7),screenWidth/2.6f,clearPaint);

// disable circular clear
		clearPaint.setXfermode(null);
// draw a white border around the circle
		canvas.drawCircle(screenWidth/2,(float)(screenWidth/1.7),screenWidth/2.6f,strokePaint);
		// if there is a bitmap to draw draw it
		if (bitmap!=null) {
			// The bitmap is stretched into the circle's bounding square, so its corners reach past
			// the circle over the dim.
			canvas.drawBitmap(bitmap, null, circleRect, strokePaint);
		}
	}


	/** Sets the bitmap drawn inside the circle and redraws the view. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap=bitmap;
		invalidate();
	}
}
