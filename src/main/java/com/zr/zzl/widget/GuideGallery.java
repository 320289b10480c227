/*
 * A Gallery whose fling moves exactly one item by sending a D-pad key instead.
 */
package com.zr.zzl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 引导页Gallery: 一次滑动只翻一页
 */
public class GuideGallery extends Gallery {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Direction comes from finger positions when both events exist, else from velocity; e.g.
		// e1.x=300, e2.x=100 gives left=false, so DPAD_RIGHT shows the next item.
		boolean left = e1 != null && e2 != null ? e2.getX() > e1.getX() : velocityX > 0;
		onKeyDown(left ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
