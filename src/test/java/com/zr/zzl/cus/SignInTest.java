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
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Account;
import com.zr.zzl.entity.MenuEntry;
import com.zr.zzl.cus_yuesao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

public class SignInTest extends AppTest {

	/** Register (guide → 注册 → regist_btn_rl) signs up and in (ARL): stored locally, saved, on the server for this device. */
	@Test
	public void registerSignsUpAndIn() throws Exception {
		String name = uniqueName();
		MainActivity main = signUp(name);
		assertTrue(main.isLogin);
		assertEquals(name, ApplicationData.currentAccount.name);
		assertEquals("pw" + name, stored(name).pwd);
		assertEquals(name + "@mail.cn", stored(name).userInfo.email); // the profile loaded
		assertEquals(name, saved());
		assertFalse(ApplicationData.orgSite.isEmpty());
		String known = post("Search_Account", "Imei", imei());
		assertTrue(known, known.contains("\"Name\":\"" + name + "\"") && known.contains("\"Pwd\":\"pw" + name + "\""));
		assertTrue(known, known.contains("\"Email\":\"" + name + "@mail.cn\""));
	}

	/** First start of a new device: no saved account and none on the server for it, so the guide stays. */
	@Test
	public void firstStartOfNewDeviceStaysOnGuide() {
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		settle();
		assertFalse(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Sign in (guide → 登录 → login_btn_login) of a certified member loads the profile, classes and sites (L). */
	@Test
	public void signInLoadsProfileClassesAndSites() throws Exception {
		String name = uniqueName();
		post("Regist", "Imei", "another phone", "Name", name, "Pwd", "pw");
		post("UserAuth", "Name", name, "Pwd", "pw", "Rname", "赵敏", "Code", "P1022", "Status", "4");
		MainActivity main = (MainActivity) login(name, "pw");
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
		post("Regist", "Imei", "another phone", "Name", name, "Pwd", "pw");
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		click(guide, R.id.guide_btn_login);
		Activity login = next();
		type(login, R.id.login_et_pwd, "pw");
		click(login, R.id.login_btn_login);
		assertEquals("账号不能为空!", dialogText());
		assertNull(shadowOf(app).getNextStartedActivity());
		Activity back = login(name, "wrong");
		assertTrue(back instanceof GuideActivity && back.getIntent().getBooleanExtra("isShow", false));
		assertTrue(toasts().contains("密码错误"));
		assertTrue(toasts().contains(app.getString(R.string.login_failed)));
		assertNull(saved());
		assertNull(stored(name));
	}

	/** The next start signs in by itself with the saved account (guide → WelActivity stat 3 → main). */
	@Test
	public void nextStartSignsInWithSavedAccount() {
		String name = uniqueName();
		signUp(name);
		restart();
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		assertTrue(guide.isFinishing());
		MainActivity main = (MainActivity) follow();
		assertTrue(main.isLogin);
		assertEquals(name, ApplicationData.currentAccount.name);
	}

	/** With none saved, the guide offers this device's accounts on the server (dialog_login); the one picked signs in. */
	@Test
	public void guideOffersThisDevicesAccounts() throws Exception {
		String name = uniqueName();
		post("Regist", "Imei", imei(), "Name", name, "Pwd", "pw");
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		settle();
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
		post("Regist", "Imei", "another phone", "Name", name, "Pwd", "pw", "Email", name + "@mail.cn");
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		click(guide, R.id.guide_btn_login);
		click(next(), R.id.login_tv_forgetpwd);
		Activity find = next();
		type(find, R.id.pwd_et_account, name);
		type(find, R.id.pwd_et_email, "other@mail.cn");
		click(find, R.id.pwd_btn_sure);
		waitFor(() -> app.getString(R.string.pwd_result2).equals(dialogText()));
		type(find, R.id.pwd_et_email, name + "@mail.cn");
		click(find, R.id.pwd_btn_sure);
		waitFor(() -> app.getString(R.string.pwd_result).equals(dialogText()));
		assertTrue(server.mails.contains(name + "@mail.cn|" + name + "|pw"));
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
		assertTrue(post("Search_Account", "Imei", imei()).contains("\"Name\":\"" + dev + "\""));
		main.finish();
		launch(WelActivity.class, new Intent().putExtra("not", true));
		main = (MainActivity) next();
		assertTrue(main.isLogin);
		assertFalse(main.getIntent().getBooleanExtra("isfirst", true)); // signed in, not registered again
		assertEquals(dev, ApplicationData.currentAccount.name);
	}

	/** Log out (Settings → setting_btn_exit → confirm): the server's Logout, the saved account cleared, back to the guide, which stays. */
	@Test
	public void logOutClearsSavedAccountAndReturnsToGuide() {
		MainActivity main = signUp(uniqueName());
		click(main, R.id.btn_menuslide);
		ListView menu = next().findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i) instanceof MenuEntry
					&& ((MenuEntry) menu.getAdapter().getItem(i)).getTextId() == R.string.setting)
				menu.performItemClick(null, i, 0);
		assertEquals(MainActivity.Main_Child_Setting,
				((android.widget.ViewFlipper) main.findViewById(R.id.main_viewflipper)).getDisplayedChild());
		click(main, R.id.setting_btn_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twice_ok).performClick();
		GuideActivity guide = (GuideActivity) next();
		assertTrue(toasts().contains(app.getString(R.string.exit_suc)));
		assertNull(saved());
		assertNull(ApplicationData.currentAccount);
		settle();
		assertFalse(guide.isFinishing());
	}

	/** guide → 登录 → name, password → login_btn_login; the screen WelActivity goes on to. */
	private Activity login(String name, String pwd) {
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		click(guide, R.id.guide_btn_login);
		Activity login = next();
		type(login, R.id.login_et_account, name);
		type(login, R.id.login_et_pwd, pwd);
		click(login, R.id.login_btn_login);
		return follow();
	}

	/** WelActivity, then the screen it goes on to. */
	private Activity follow() {
		assertTrue(next() instanceof WelActivity);
		return next();
	}

	/** A new start of the app's process on the same phone. */
	private void restart() {
		String imei = imei();
		try {
			phone();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** Waits for the app's queued background tasks and their results. */
	private static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String imei() {
		return ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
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

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView tv = d == null ? null : d.findViewById(R.id.dialog_result_content);
		return tv == null ? null : tv.getText().toString();
	}

	/** A request to the server stand-in, as another phone or a check of what it stored. */
	private static String post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder("Orgid=1");
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
