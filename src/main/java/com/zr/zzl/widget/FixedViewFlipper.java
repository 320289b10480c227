/*
 * A ViewFlipper whose detach catches IllegalArgumentException from the superclass; the
 * constructors only pass through.
 */
package com.zr.zzl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper: 旧系统上 onDetachedFromWindow 可能抛 IllegalArgumentException(接收器未注册), 这里捕获
 */
public class FixedViewFlipper extends ViewFlipper {

	public FixedViewFlipper(Context context) {
		super(context);
	}

	public FixedViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// The superclass detach did not finish, so stopFlipping is still called to halt
			// automatic flipping.
			stopFlipping();
		}
	}
}
