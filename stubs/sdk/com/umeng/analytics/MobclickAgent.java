/* Stand-in for the Umeng analytics SDK's MobclickAgent: every call is a no-op, nothing is recorded or sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onPause(Context context) {
	}
}
