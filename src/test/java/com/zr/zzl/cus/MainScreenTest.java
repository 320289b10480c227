package com.zr.zzl.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zr.zzl.cus_yuesao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MainScreenTest extends AppTest {

	/** The main screen's view i (0 home, 1 friends, 2 profile, 3 settings, 4 messages, 5 my class). */
	static View view(MainActivity m, int i) {
		return ((ViewGroup) m.findViewById(R.id.main_viewflipper)).getChildAt(i);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** At start the location stand-in's fix becomes the current city, whose sites the sites screen shows. */
	@Test
	public void locationFixChoosesTheCitysSites() {
		System.setProperty("stub.location", "31.2,121.4"); // a fix where geocoding knows no city: an error, no result
		try {
			launch(WelActivity.class, new Intent());
			settle();
			assertNull(ApplicationData.curSite);
			System.setProperty("stub.location", "31.2,121.4,上海");
			MainActivity m = signUp(uniqueName());
			assertEquals("上海", ApplicationData.curSite);
			click(m, R.id.main_homepage2_btn_location);
			String shown = text(next().findViewById(android.R.id.content));
			assertTrue(shown, shown.contains("徐汇报名点") && !shown.contains("海淀"));
		} finally {
			System.clearProperty("stub.location");
		}
	}

	/** The guide asks the server for a newer version and offers it; 更新 starts DownloadService, which downloads it with a progress notification and opens the installer. */
	@Test
	public void guideOffersNewVersionAndDownloadServiceInstallsIt() throws Exception {
		String cur = server.curVer;
		server.curVer = "9.9";
		try {
			launch(GuideActivity.class, new Intent());
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本:9.9，是否更新？", text(d.findViewById(R.id.dialog_verupdate_content)).trim());
			d.findViewById(R.id.dialog_verupdate_ok).performClick();
			Intent start = shadowOf(app).getNextStartedService();
			Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
			Intent install = started();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("stand-in apk 9.9", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
			assertTrue(install.getData().getPath().startsWith(app.getFilesDir().getPath())); // no other app can replace it
			Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			assertTrue(text(n.contentView.apply(app, null)).contains("100%"));
		} finally {
			server.curVer = cur;
		}
	}

	/** The main screen loads the friends in their groups, the classes, and the message counts stored on the phone. */
	@Test
	public void mainLoadsFriendsGroupsClassesAndCounts() throws Exception {
		String a = uniqueName(), b = uniqueName();
		signUp(a);
		String aid = ApplicationData.currentAccount.userInfo.uId, bid = member(b);
		friends(a, aid, b, bid);
		as(a, "Sort", "Fuid", bid, "Gid", as(a, "SortOp", "Optype", "1", "Gname", "同学").getString("Gid"));
		as(a, "UserAuth", "Rname", "孙丽", "Code", "S1031", "Status", "3");
		as(b, "MsgCloud", "Touid", aid, "Content", "你好");
		push();
		waitFor(() -> text(MainActivity.mInstance.findViewById(R.id.info_tv_msg)).contains("(1)"));
		launch(GuideActivity.class, new Intent()); // the next start signs in with the saved account
		MainActivity m = (MainActivity) follow();
		ExpandableListView fl = (ExpandableListView) m.findViewById(R.id.friend_listv);
		waitFor(() -> text(m.findViewById(R.id.info_tv_msg)).contains("消息(1)") && fl.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("同学（1人） ", text(fl.getExpandableListAdapter().getGroupView(1, false, null, fl)));
		assertTrue(text(fl.getExpandableListAdapter().getChildView(1, 0, false, null, fl)).contains(b));
		ListView classes = (ListView) m.findViewById(R.id.myclass_listv);
		assertTrue(text(classes.getAdapter().getView(0, null, classes)).contains("母婴护理班"));
		MenuActivity menu = menu(m);
		assertEquals("1", text(list(menu).getAdapter().getView(4, null, null).findViewById(R.id.item_menu_tv_not)).trim());
		assertEquals(R.drawable.img_woman, res((ImageView) menu.findViewById(R.id.home_imgv_sex))); // 孙丽
		tap(list(menu), 3); // 我的班级, certified
		later(300);
		assertEquals(5, shown(m));
		as(a, "Account_Req", "Npwd", "elsewhere"); // the server refuses this phone now: loads again from its own store
		m.loadData();
		m.loadData();
		settle();
		assertEquals(ApplicationData.fgList.size() + " groups", ApplicationData.friendList.size() + " groups");
	}

	/** btn_menuslide opens the menu with the account's name, area and sex; each entry shows its view and closes the menu; 我的班级 asks to certify first. */
	@Test
	public void menuShowsAccountAndSwitchesViews() throws Exception {
		String a = uniqueName();
		member(a);
		as(a, "Modify", "Local", "上海", "Sex", "1");
		HttpURLConnection head = (HttpURLConnection) new URL(server.baseUrl() + "UserHead?Name=" + a + "&Pwd=pw" + a).openConnection();
		head.setDoOutput(true);
		try (InputStream icon = new URL(server.baseUrl() + "icon/h.png").openStream()) {
			head.getOutputStream().write(icon.readAllBytes());
		}
		assertEquals(200, head.getResponseCode());
		MainActivity m = (MainActivity) signIn(a, "pw" + a);
		click(m, R.id.main_homepage2_btn_location); // no fix: the sites of the profile's area
		assertTrue(text(next().findViewById(R.id.applysite_layout)).startsWith("徐汇报名点"));
		MenuActivity menu = menu(m);
		assertEquals(a + " 上海 ", text(menu.findViewById(R.id.home_headv_flipper)));
		assertEquals(R.drawable.img_man, res((ImageView) menu.findViewById(R.id.home_imgv_sex)));
		ImageView portrait = (ImageView) menu.findViewById(R.id.home_imgv_portrait);
		waitFor(() -> res(portrait) != R.drawable.portrait_default);
		int[][] rowView = { { 2, 1 }, { 4, 4 }, { 5, 3 }, { 1, 0 } };
		for (int[] rv : rowView) {
			tap(list(menu), rv[0]);
			later(300);
			assertTrue(menu.isFinishing());
			assertEquals(rv[1], shown(m));
			menu = menu(m);
		}
		tap(list(menu), 3);
		assertEquals(CertificationActivity.class.getName(), started().getComponent().getClassName());
		menu.findViewById(R.id.home_headv_flipper).performClick();
		later(300);
		assertEquals(2, shown(m));
	}

	/** For a guest: the menu offers 登录/注册, the header and signed-in entries say 您尚未登录! and the menu stays; there are no sites. */
	@Test
	public void guideMenuAsksToSignIn() {
		click(launch(GuideActivity.class, new Intent()), R.id.guide_btn_fastenter);
		MainActivity m = (MainActivity) follow();
		click(m, R.id.main_homepage2_btn_location);
		assertEquals("没有报名点信息", toast().trim());
		MenuActivity menu = menu(m);
		assertEquals("登录 注册 ", text(menu.findViewById(R.id.home_headv_flipper)));
		menu.findViewById(R.id.home_headv_flipper).performClick();
		assertEquals("您尚未登录!", toast().trim());
		for (int row = 2; row <= 5; row++) {
			ShadowToast.reset();
			tap(list(menu), row);
			assertEquals("您尚未登录!", toast().trim());
		}
		later(300);
		assertFalse(menu.isFinishing());
		click(menu, R.id.headv_btn_login);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		com.zr.zzl.cus.base.ActContent.actMap.remove("main"); // a menu that finds no main screen
		MenuActivity lone = launch(MenuActivity.class, new Intent());
		click(lone, R.id.headv_btn_regist);
		assertEquals(RegistActivity.class.getName(), started().getComponent().getClassName());
		tap(list(lone), 3); // 我的班级: nothing to switch, the menu closes
		later(300);
		assertTrue(lone.isFinishing());
	}

	/** The home grid shows the server's items; type 0 and 3 open their page, type 1 and 定位 the sites, 微博 the organisation's weibo page. */
	@Test
	public void homeGridOpensPagesSitesAndWeibo() {
		MainActivity m = signUp(uniqueName());
		GridView grid = (GridView) m.findViewById(R.id.homep_gridv);
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("学校简介 ", text(first));
		assertEquals(0xFF3FA9F5, ((ColorDrawable) first.findViewById(R.id.item_gridv_home_layout).getBackground()).getColor());
		ImageView icon = (ImageView) first.findViewById(R.id.item_gridv_home_imgv);
		waitFor(() -> res(icon) != R.drawable.icon); // the server's icon
		tap(grid, 0);
		assertEquals(server.baseUrl() + "page/about", started().getStringExtra("url"));
		tap(grid, 2);
		assertEquals(server.baseUrl() + "page/course", started().getStringExtra("url"));
		tap(grid, 1);
		assertEquals(ApplysiteActivity.class.getName(), started().getComponent().getClassName());
		click(m, R.id.main_homepage2_btn_location);
		assertEquals(ApplysiteActivity.class.getName(), started().getComponent().getClassName());
		click(m, R.id.main_homepage2_btn_sina);
		Intent weibo = started();
		assertEquals(SinaWebActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(server.baseUrl() + "weibo", weibo.getStringExtra("url"));
	}

	/** The sites screen shows the organisation's sites, the first in the header; the phone calls only with a SIM; without a map app a tap says so. */
	@Test
	public void sitesShowCallAndNeedAMapApp() {
		MainActivity m = signUp(uniqueName());
		click(m, R.id.main_homepage2_btn_location);
		Activity s = next();
		assertEquals("海淀报名点 北京市海淀区中关村大街1号 010-62000001 ", text(s.findViewById(R.id.applysite_layout)));
		ListView lv = (ListView) s.findViewById(R.id.applysite_listv);
		assertEquals("朝阳报名点 北京市朝阳区建国路88号 010-65000002 ", text(lv.getAdapter().getView(0, null, lv)));
		assertEquals(2, lv.getCount());
		click(s, R.id.applysite_phone);
		assertEquals(app.getString(R.string.no_sim), toast().trim());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		click(s, R.id.applysite_phone);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62000001", call.getDataString());
		click(s, R.id.applysite_layout);
		waitFor(() -> "尚未安装任何地图应用,请安装".equals(String.valueOf(toast()).trim()));
	}

	/** With a map app installed, tapping a site opens it at the site's coordinates. */
	@Test
	public void siteOpensInstalledMapApp() {
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		baidu.applicationInfo = new ApplicationInfo();
		baidu.applicationInfo.packageName = baidu.packageName;
		shadowOf(app.getPackageManager()).installPackage(baidu);
		MainActivity m = signUp(uniqueName());
		click(m, R.id.main_homepage2_btn_location);
		ListView lv = (ListView) next().findViewById(R.id.applysite_listv);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_applysite_layout).performClick();
		Intent map = started();
		assertEquals("com.baidu.BaiduMap", map.getPackage());
		assertEquals("geo:31.195,121.437?q=31.195,121.437(徐汇报名点)&z=17", map.getDataString());
	}

	/** Settings: 清除缓存 says what was freed, 版本更新 says have_been_newest, 关于 opens AboutActivity, 帮助 three help pages with dots where a swipe turns the page and a tap toggles full screen. */
	@Test
	public void settingsClearCacheVersionAboutAndHelp() throws Exception {
		MainActivity m = signUp(uniqueName());
		View set = view(m, 3);
		SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("webview.db"), null).close();
		set.findViewById(R.id.setting_layout_cacheclear).performClick();
		assertTrue(toast(), toast().trim().matches("清除-?\\d+k"));
		assertFalse(app.getDatabasePath("webview.db").exists());
		set.findViewById(R.id.setting_layout_versionupdate).performClick();
		assertEquals(app.getString(R.string.have_been_newest), toast().trim());
		set.findViewById(R.id.setting_layout_about).performClick();
		assertTrue(text(next().findViewById(android.R.id.content)).contains(app.getString(R.string.about_cont)));
		set.findViewById(R.id.setting_layout_help).performClick();
		Activity help = next();
		assertEquals(3, ((ViewGroup) help.findViewById(R.id.help_playout)).getChildCount());
		View gallery = help.findViewById(R.id.help_gallery);
		assertEquals(3, ((AdapterView<?>) gallery).getCount());
		swipe(gallery); // a swipe turns the page, the dots follow, and it goes full screen
		assertEquals(1, ((AdapterView<?>) gallery).getSelectedItemPosition());
		assertEquals("○●○", dots(help.findViewById(R.id.help_playout)));
		for (int full = 0; full <= 1; full++) {
			long t = SystemClock.uptimeMillis();
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			later(400);
			assertEquals(full == 1, (help.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			assertEquals(full == 1 ? View.GONE : View.VISIBLE, help.findViewById(R.id.tapbar_top).getVisibility());
		}
	}

	/** When the server names a newer version, 版本更新 downloads it in the app with its progress and opens the installer. */
	@Test
	public void settingsDownloadsNewerVersion() throws Exception {
		String cur = server.curVer;
		server.curVer = "9.9";
		try {
			MainActivity m = signUp(uniqueName());
			assertEquals(R.drawable.new2, res((ImageView) m.findViewById(R.id.setting_imgv_version_arrow)));
			view(m, 3).findViewById(R.id.setting_layout_versionupdate).performClick();
			Intent install = started();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("stand-in apk 9.9", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
			assertTrue(install.getData().getPath().startsWith(app.getFilesDir().getPath())); // no other app can replace it
			assertEquals("100%", text(m.findViewById(R.id.setting_tv_progress)).trim());
		} finally {
			server.curVer = cur;
		}
	}

	/** On the home view back says pressed_exit_again; a second press at once leaves the app. */
	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity m = signUp(uniqueName());
		assertTrue(menu(m, 5).isFinishing()); // 设置
		assertEquals(3, shown(m));
		m.onBackPressed(); // not on home: back to home
		assertEquals(0, shown(m));
		m.onBackPressed();
		assertEquals(app.getString(R.string.pressed_exit_again) + app.getString(R.string.app_name), toast().trim());
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}
}
