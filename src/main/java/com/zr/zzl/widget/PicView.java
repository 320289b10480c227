/*
 * Draws the bitmap from setPicBM scaled to the view's width, keeping its aspect ratio, on top of
 * whatever ImageView itself draws. setPicBM clears the cached width so that the next onDraw
 * computes a new target size.
 */
package com.zr.zzl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义图片显示View(根据设定宽高按比例显示图片)
 *
 */
public class PicView extends ImageView {

	/**
	 * After the first draw with a nonzero width, these hold the destination size, not the bitmap's
	 * own size.
	 */
	int bWidth;
	int bHeight;
	float raitx;
	private Bitmap picBM;
	private Paint paint;
	private int width = 0;

	public PicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PicView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public Bitmap getPicBM() {
		return picBM;
	}

	public void setPicBM(Bitmap picBM) {
		this.picBM = picBM;
		width = 0; // the next draw scales for this bitmap
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (picBM != null) {
			// Scale is computed once per bitmap and cached; while getWidth() is still 0 it retries
			// on the next draw.
			if (width == 0) {
				width = getWidth();
				bWidth = picBM.getWidth();
				bHeight = picBM.getHeight();
				// For example, a 540-wide view and a 1080x720 bitmap give raitx 0.5, so the bitmap
				// is drawn at 540x360 from the top-left corner.
				raitx = (float) (width + 0.0) / bWidth;
				bWidth = width;
				bHeight = Math.round(bHeight * raitx);
			}
			canvas.drawBitmap(picBM, new Rect(0, 0, picBM.getWidth(), picBM
					.getHeight()), new Rect(0, 0, bWidth, bHeight), paint);
		}
	}

}
