package com.zr.zzl.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Account;
import com.zr.zzl.cus_yuesao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


public class SignInTest extends AppTest {

	/**
	 * Register (guide → 注册 → regist_btn_rl) signs up and in (ARL): stored locally, saved, on the server for this device. A name the
	 * server refuses (taken) stores nothing and goes back to the guide with 登录失败.
	 */
	@Test
	public void registerSignsUpAndIn() throws Exception {
		String taken = uniqueName();
		member(taken);
		Activity back = register(taken);
		assertTrue(back instanceof GuideActivity && back.getIntent().getBooleanExtra("isShow", false));
		assertTrue(toasts().contains(app.getString(R.string.login_failed)));
		assertNull(ApplicationData.currentAccount);
		assertEquals(0, SCPDB.getHallDBInstance(app).query("account", null, null, null, null, null, null).getCount());
		String name = uniqueName();
		MainActivity main = signUp(name);
		assertTrue(main.isLogin);
		assertEquals(name, ApplicationData.currentAccount.name);
		assertEquals("pw" + name, stored(name).pwd);
		assertEquals(name + "@mail.cn", stored(name).userInfo.email); // the profile loaded
		assertEquals(name, saved());
		assertFalse(ApplicationData.orgSite.isEmpty());
		String known = post("Search_Account", "Imei", imei()).toString();
		assertTrue(known, known.contains("\"Name\":\"" + name + "\"") && known.contains("\"Pwd\":\"pw" + name + "\""));
		assertTrue(known, known.contains("\"Email\":\"" + name + "@mail.cn\""));
	}

	/** First start of a new device: no saved account and none on the server for it, so the guide stays; a swipe turns its page. */
	@Test
	public void firstStartOfNewDeviceStaysOnGuide() {
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		settle();
		assertFalse(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("●○○○", dots(guide.findViewById(R.id.guide_playout)));
		swipe(guide.findViewById(R.id.guide_gallery));
		assertEquals(1, ((AdapterView<?>) guide.findViewById(R.id.guide_gallery)).getSelectedItemPosition());
		assertEquals("○●○○", dots(guide.findViewById(R.id.guide_playout)));
	}

	/** Sign in (guide → 登录 → login_btn_login) of a certified member loads the profile, classes and sites (L). */
	@Test
	public void signInLoadsProfileClassesAndSites() throws Exception {
		String name = uniqueName();
		member(name);
		as(name, "UserAuth", "Rname", "赵敏", "Code", "P1022", "Status", "4");
		MainActivity main = (MainActivity) signIn(name, "pw" + name);
		assertTrue(main.isLogin);
		assertEquals(name, saved());
		assertEquals("赵敏", ApplicationData.currentAccount.userInfo.rName);
		assertEquals("赵敏", stored(name).userInfo.rName);
		assertEquals(1, ApplicationData.classesList.size());
		assertEquals("育婴师二班", ApplicationData.classesList.get(0).className);
		assertTrue(com.zr.PlatformAPI.Auth);
		assertFalse(ApplicationData.orgSite.isEmpty());
	}

	/** Sign in: an empty account shows "账号不能为空!" and starts nothing; a wrong password shows the server's Msg, back to the guide. */
	@Test
	public void signInRejectsEmptyAccountAndWrongPassword() throws Exception {
		String name = uniqueName();
		member(name);
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		click(guide, R.id.guide_btn_login);
		Activity login = next();
		type(login, R.id.login_et_pwd, "pw");
		click(login, R.id.login_btn_login);
		assertEquals("账号不能为空!", dialog());
		assertNull(shadowOf(app).getNextStartedActivity());
		Activity back = signIn(name, "wrong");
		assertTrue(back instanceof GuideActivity && back.getIntent().getBooleanExtra("isShow", false));
		assertTrue(toasts().contains("密码错误"));
		assertTrue(toasts().contains(app.getString(R.string.login_failed)));
		assertNull(saved());
		assertNull(stored(name));
	}

	/** The next start signs in by itself with the saved account (guide → WelActivity stat 3 → main). */
	@Test
	public void nextStartSignsInWithSavedAccount() throws Exception {
		String name = uniqueName();
		signUp(name);
		restart(false);
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		assertTrue(guide.isFinishing());
		MainActivity main = (MainActivity) follow();
		assertTrue(main.isLogin);
		assertEquals(name, ApplicationData.currentAccount.name);
	}

	/** With none saved, the guide offers this device's accounts on the server (dialog_login), unless left by 快速进入 before they come; the one picked signs in. */
	@Test
	public void guideOffersThisDevicesAccounts() throws Exception {
		String name = uniqueName();
		as(name, "Regist", "Imei", imei());
		java.util.List<Runnable> held = new java.util.ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the lookup answers once the guide is left
		GuideActivity left = launch(GuideActivity.class, new Intent());
		ShadowPausedAsyncTask.overrideExecutor(null);
		click(left, R.id.guide_btn_fastenter);
		held.forEach(Runnable::run);
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(app).clearNextStartedActivities();
		launch(GuideActivity.class, new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.dialog_login_listv);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(list.getAdapter().getView(0, null, list)).contains(name));
		d.findViewById(R.id.dialog_login_ok).performClick(); // nothing picked yet: ignored
		assertTrue(d.isShowing());
		list.performItemClick(null, 0, 0);
		d.findViewById(R.id.dialog_login_ok).performClick();
		MainActivity main = (MainActivity) follow();
		assertTrue(main.isLogin);
		assertEquals(name, ApplicationData.currentAccount.name);
		assertEquals(name, saved());
	}

	/** Forgot password (login_tv_forgetpwd → FindPwdActivity → pwd_btn_sure): pwd_result2 when name and e-mail differ, pwd_result when they match. */
	@Test
	public void forgotPasswordChecksNameAndEmail() throws Exception {
		String name = uniqueName();
		member(name);
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		click(guide, R.id.guide_btn_login);
		click(next(), R.id.login_tv_forgetpwd);
		Activity find = next();
		type(find, R.id.pwd_et_account, name);
		type(find, R.id.pwd_et_email, "other@mail.cn");
		click(find, R.id.pwd_btn_sure);
		waitFor(() -> app.getString(R.string.pwd_result2).equals(dialog()));
		type(find, R.id.pwd_et_email, name + "@mail.cn");
		click(find, R.id.pwd_btn_sure);
		waitFor(() -> app.getString(R.string.pwd_result).equals(dialog()));
		assertTrue(server.mails.contains(name + "@mail.cn|" + name + "|pw" + name));
	}

	/** WelActivity without stat (a notification tap, main gone): registers this device's account when none is stored (Regist with Orgid, Imei), else signs in the stored one (L2). */
	@Test
	public void welWithoutStatRegistersDeviceOrSignsInStored() throws Exception {
		launch(GuideActivity.class, new Intent());
		settle();
		launch(WelActivity.class, new Intent().putExtra("not", true));
		MainActivity main = (MainActivity) next();
		String dev = ApplicationData.currentAccount.name;
		assertTrue(main.isLogin && main.getIntent().getBooleanExtra("isfirst", false));
		assertEquals(dev, saved());
		assertNotNull(stored(dev).userInfo.uId);
		assertTrue(post("Search_Account", "Imei", imei()).toString().contains("\"Name\":\"" + dev + "\""));
		main.finish();
		launch(WelActivity.class, new Intent().putExtra("not", true));
		main = (MainActivity) next();
		assertTrue(main.isLogin);
		assertFalse(main.getIntent().getBooleanExtra("isfirst", true)); // signed in, not registered again
		assertEquals(dev, ApplicationData.currentAccount.name);
	}

	/** Log out (Settings → setting_btn_exit → confirm): the server's Logout, the saved account cleared, back to the guide, which stays; a push then is passed over. */
	@Test
	public void logOutClearsSavedAccountAndReturnsToGuide() {
		MainActivity main = signUp(uniqueName());
		menu(main, 5);
		assertEquals(MainActivity.Main_Child_Setting, shown(main));
		click(main, R.id.setting_btn_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twice_ok).performClick();
		GuideActivity guide = (GuideActivity) next();
		assertTrue(toasts().contains(app.getString(R.string.exit_suc)));
		assertNull(saved());
		assertNull(ApplicationData.currentAccount);
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		push(); // the push alias is still set
		settle();
		Thread.setDefaultUncaughtExceptionHandler(h);
		assertNull(crash[0]);
		assertFalse(guide.isFinishing());
	}

	private String saved() {
		return app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("account", null);
	}

	/** The account stored in SCPDB's table account, or null. */
	private Account stored(String name) {
		Cursor c = SCPDB.getHallDBInstance(app).query("account", null, "_name=?", new String[] { name }, null, null, null);
		c.moveToFirst();
		return Account.AccountTable.getAccount(c, false);
	}

	private String toasts() {
		StringBuilder sb = new StringBuilder();
		for (Toast t : shadowOf(app).getShownToasts())
			sb.append(t.getView() != null ? text(t.getView()) : "").append('|');
		return sb.toString();
	}
}
