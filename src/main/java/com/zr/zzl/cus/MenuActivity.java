/*
 * Shows a slide-out menu. MenuFragment fills the left, padded on the right by
 * SlideoutActivity.sWidth, and the SlideoutActivity.sCover bitmap sits offset to the right,
 * sliding in over 300 ms. Tapping the cover or calling SlideoutHelper.close finishes the activity
 * with no transition; getAct looks screens up in ActContent.actMap by tag.
 */
package com.zr.zzl.cus;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zr.zzl.cus.base.ActContent;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;

/**
 * 侧滑菜单: 左边是 MenuFragment, 右边露出主界面截图 (点它关闭菜单)。
 */
public class MenuActivity extends FragmentActivity {

	private SlideoutHelper helper = new SlideoutHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideout);
		// Added only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and adding again would stack a second one.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.slideout_placeholder, new MenuFragment()).commit();
		findViewById(R.id.slideout_placeholder).setPadding(0, 0, SlideoutActivity.sWidth, 0);
		ImageView cover = (ImageView) findViewById(R.id.slidedout_cover);
		if (SlideoutActivity.sCover != null)
			cover.setImageBitmap(SlideoutActivity.sCover);
		// The offset is screen width minus sWidth; e.g. 1080 px with sWidth 200 places the cover
		// at x 880.
		int offset = getResources().getDisplayMetrics().widthPixels - SlideoutActivity.sWidth;
		cover.setTranslationX(offset);
		// Animates from -offset back to 0 relative to the translated position, so the cover slides
		// from the left edge to its resting place.
		TranslateAnimation anim = new TranslateAnimation(-offset, 0, 0, 0);
		anim.setDuration(300);
		cover.startAnimation(anim);
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.close();
			}
		});
	}

	public BaseActivity getAct(String tag) {
		return ActContent.actMap.get(tag);
	}

	public SlideoutHelper getSlideoutHelper() {
		return helper;
	}

	public class SlideoutHelper {
		/** 关闭菜单 */
		public void close() {
			finish();
			// Zero animations make the close immediate.
			overridePendingTransition(0, 0);
		}
	}
}
