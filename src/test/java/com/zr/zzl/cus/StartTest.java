/*
 * Checks the app's entry path. It resolves the MAIN/LAUNCHER activity from the installed manifest,
 * builds the guide through Robolectric's full lifecycle, taps fast-enter, and follows the started
 * activity to a main screen that is not signed in.
 */
package com.zr.zzl.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zr.zzl.cus_yuesao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	/** The manifest's launcher opens the guide; 快速进入 reaches the main screen as a guest. */
	@Test
	public void launcherOpensGuideAndFastEnterReachesMainAsGuest() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) takes the first match. With no launcher declared the list is empty and this
		// throws IndexOutOfBoundsException rather than failing the assertion.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(GuideActivity.class.getName(), launcher.activityInfo.name);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, main).setup().get();
		assertFalse(guide.isFinishing());
		click(guide, R.id.guide_btn_fastenter);
		MainActivity m = (MainActivity) follow();
		assertFalse(m.isLogin);
		assertEquals(MainActivity.Main_Child_Home, shown(m));
	}
}
