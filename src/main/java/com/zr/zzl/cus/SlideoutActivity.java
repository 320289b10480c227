/*
 * Keeps a screenshot and a width in static fields between a call to prepare and whatever reads
 * them later; each call replaces both values.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 侧滑菜单的准备: 截下当前界面 (viewId) 的图, 记住菜单滑开后主界面露出的宽度, 供 MenuActivity 使用。
 */
public class SlideoutActivity {

	static Bitmap sCover;
	static int sWidth;

	public static void prepare(Activity activity, int viewId, int width) {
		View v = activity.findViewById(viewId);
		// Falls back to the whole window when viewId is not found in the layout.
		if (v == null)
			v = activity.getWindow().getDecorView();
		sCover = null;
		sWidth = width;
		// A view not yet laid out has zero size, so sCover stays null and readers must cope with a
		// missing cover.
		if (v.getWidth() > 0 && v.getHeight() > 0) {
			sCover = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(sCover));
		}
	}
}
