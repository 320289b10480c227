/*
 * Draws an on/off switch from a single boolean; setSwitchState stores it and invalidates so onDraw
 * repaints with the new colour and knob side.
 */
package com.zr.zzl.cus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: 圆角底条(开绿/关灰) + 白色圆钮
 */
public class SwitchButton extends View {
	private boolean on;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchState(boolean on) {
		this.on = on;
		invalidate();
	}

	public boolean getSwitchState() {
		return on;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 52 × 28 dp; at density 2.0 that is 104 × 56 px, which resolveSize then keeps,
		// caps or replaces according to the parent's spec.
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the bar's ends are semicircles; with w=104 and h=56 the knob of
		// radius 26 is centred at x=28 when off or x=76 when on.
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(on ? Color.rgb(76, 190, 80) : Color.rgb(200, 200, 200));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
	}
}
