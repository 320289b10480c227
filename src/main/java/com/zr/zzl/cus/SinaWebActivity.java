/*
 * Inherits all page loading from WebViewActivity; launch only aims the intent at this subclass.
 */
package com.zr.zzl.cus;

import android.content.Context;
import android.content.Intent;

/**
 * 机构的新浪微博页 (extra "url")。
 */
public class SinaWebActivity extends WebViewActivity {

	public static void launch(Context c, Intent intent) {
		start(c, intent, SinaWebActivity.class);
	}
}
