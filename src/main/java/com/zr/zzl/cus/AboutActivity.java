/*
 * Shows the about text from resources with a back button that finishes the activity. launch
 * delegates to WebViewActivity.start, passing this class.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zr.zzl.cus_yuesao.R;

/**
 * 关于
 */
public class AboutActivity extends Activity {

	public static void launch(Context c, Intent intent) {
		WebViewActivity.start(c, intent, AboutActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_tv_intro)).setText(R.string.about_cont);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes this screen, returning to whatever started it.
				finish();
			}
		});
	}
}
