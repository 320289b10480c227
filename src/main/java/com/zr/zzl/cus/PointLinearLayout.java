/*
 * Page indicator that rebuilds its children as count gray dots and turns the dot at the given
 * index green.
 */
package com.zr.zzl.cus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zr.zzl.cus_yuesao.R;

/**
 * 页面指示点: addViews添加count个点, setPageIndex高亮其中一个
 */
public class PointLinearLayout extends LinearLayout {

	public PointLinearLayout(Context context) {
		super(context);
	}

	public PointLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addViews(Context ctx, int count) {
		// Old dots are removed so that repeated calls do not accumulate.
		removeAllViews();
		// A 4 dp margin converted to pixels; e.g. density 2.0 gives 8 px on each side.
		int m = (int) (4 * ctx.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView v = new ImageView(ctx);
			v.setImageResource(R.drawable.icon_point_gray);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(m, 0, m, 0);
			addView(v, lp);
		}
	}

	/**
	 * An index outside 0..count-1 leaves every dot gray.
	 */
	public void setPageIndex(int index) {
		for (int i = 0; i < getChildCount(); i++)
			((ImageView) getChildAt(i)).setImageResource(i == index ? R.drawable.icon_point_green
					: R.drawable.icon_point_gray);
	}
}
