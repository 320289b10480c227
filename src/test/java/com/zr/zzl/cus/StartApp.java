package com.zr.zzl.cus;

import android.app.Activity;
import android.content.Intent;

import com.zr.zzl.cus_yuesao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README), not part of the test run: the phone's part — permissions granted at install, the server
 * stand-in, the manifest's launcher started — then it prints the screen reached; with -Dstart.fastenter=true it taps
 * 快速进入 and prints the main screen reached as a guest.
 */
public class StartApp extends AppTest {
	@Test
	public void start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity a;
		try {
			a = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle(); // its tasks run
		print(a);
		if (Boolean.getBoolean("start.fastenter")) {
			click(a, R.id.guide_btn_fastenter);
			print(follow());
		}
	}

	static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + text(a.getWindow().getDecorView()));
	}
}
