package com.zr.zzl.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.zr.connection.Community;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.UserInfo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	/** 个人 (the menu header) shows the profile the server holds, loaded at sign-in: texts, sex, head, background. */
	@Test
	public void profileViewShowsTheAccount() throws Exception {
		String name = uniqueName();
		signUp(name);
		UserInfo u = ApplicationData.currentAccount.userInfo; // the profile as edited on another phone
		u.uName = "小明";
		u.sex = 1;
		u.addr = "广东";
		u.sign = "加油";
		u.phone = "13900002222";
		u.birth = "1988-08-08";
		Community c = Community.getInstance(app);
		assertTrue(c.alterAccount(u) && c.alterHead(app, bitmap(0xff00ff00)) && c.alterBack(app, bitmap(0xff0000ff)));
		launch(GuideActivity.class, new Intent()); // the app started again signs in with the saved account
		MainActivity main = (MainActivity) follow();
		assertEquals("小明 加油 姓名:    地区:   广东 邮箱:   " + name + "@mail.cn 电话:   13900002222 生日:   1988-08-08",
				personal(main).replaceAll(".*编辑 ", "").trim());
		assertEquals(R.drawable.img_man, shadowOf(((ImageView) main.findViewById(R.id.personal_imgv_sex)).getDrawable()).getCreatedFromResId());
		waitFor(() -> (shown(main, R.id.personal_imgv_head) & 0xffffff) > 0xe000 // green, blue: loaded from the server
				&& (shown(main, R.id.personal_imgv_head) & 0xffffff) < 0x10000 && (shown(main, R.id.personal_picview) & 0xffffff) < 0x100);
	}

	/** 个人 → personal_btn_person → edit every field → btn_sure → confirm: saved (Modify) and shown. */
	@Test
	public void editProfileIsSavedAndShown() throws Exception {
		MainActivity main = signUp(uniqueName());
		personal(main);
		click(main, R.id.personal_btn_person);
		Activity alter = next();
		type(alter, R.id.personal_et_nickname, "新昵称");
		type(alter, R.id.personal_et_nickname, "新"); // too short: told, the last good one kept
		assertEquals("您的输入的昵称必须为2-16个字符", toast().trim());
		click(alter, R.id.personal_edit_radio_nan);
		pick(alter, R.id.personal_tv_area, 1); // 上海
		pick(alter, R.id.personal_tv_profession, 0);
		pick(alter, R.id.personal_tv_cert, 0); // 月嫂's certs, then another profession:
		assertEquals("月嫂 育婴师 催乳师 家政服务员 ", pick(alter, R.id.personal_tv_profession, 1));
		assertEquals("初级育婴师证 中级育婴师证 ", pick(alter, R.id.personal_tv_cert, 1)); // the chosen profession's
		click(alter, R.id.personal_tv_birth);
		AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) days.findViewById(R.id.set_date_mDatePicker)).updateDate(1990, 2, 7);
		days.findViewById(R.id.set_date_btn_sure).performClick();
		type(alter, R.id.personal_et_email, "me@new.cn");
		type(alter, R.id.personal_et_phone, "13800001111");
		type(alter, R.id.personal_et_sign, "天天向上");
		click(alter, R.id.btn_sure);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twice_ok).performClick();
		waitFor(() -> alter.isFinishing());
		assertEquals("修改成功", toast().trim());
		assertEquals("新昵称 天天向上 地区:   上海 邮箱:   me@new.cn 电话:   13800001111 生日:   1990-03-07",
				text(current(main)).replaceAll(".*编辑 |姓名: *", "").trim());
		UserInfo u = Community.getInstance(app).queryUserInfo("-1"); // on the server
		assertEquals("新昵称|1|上海|1990-03-07|me@new.cn|13800001111|天天向上|育婴师|中级育婴师证", u.uName + "|" + u.sex + "|" + u.addr
				+ "|" + u.birth + "|" + u.email + "|" + u.phone + "|" + u.sign + "|" + u.professions[0] + "|" + u.certs[0]);
		click(main, R.id.personal_btn_person); // 编辑 again shows the choice
		Activity again = next();
		assertEquals("育婴师 中级育婴师证", text(again.findViewById(R.id.personal_tv_profession)) + text(again.findViewById(R.id.personal_tv_cert)).trim());
		as(ApplicationData.currentAccount.name, "Account_Req", "Npwd", "changed"); // elsewhere: the server refuses this phone's edit
		type(again, R.id.personal_et_sign, "不会保存");
		click(again, R.id.btn_sure);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twice_ok).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals("修改失败", toast().trim());
		assertEquals("天天向上", ApplicationData.currentAccount.userInfo.sign);
	}

	/**
	 * 个人 → head → 拍照 → crop, and background → 相册: each picture is uploaded (UserHead / UserBack) and shown; the next start
	 * shows the head from the disk cache, decoded by Android's own BitmapFactory.decodeFile as on a phone (native graphics).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headAndBackgroundAreUploadedAndShown() throws Exception {
		MainActivity main = signUp(uniqueName());
		personal(main);
		click(main, R.id.personal_imgv_head);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 拍照
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture((Uri) crop.getParcelableExtra("output"), 0xff00ff00); // the crop writes its output
		ShadowToast.reset();
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> toast() != null);
		assertEquals("修改成功", toast().trim());
		click(main, R.id.personal_picview);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 相册, cropped there
		Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		picture((Uri) album.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), 0xff0000ff);
		ShadowToast.reset();
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, null);
		waitFor(() -> toast() != null);
		assertEquals("修改成功", toast().trim());
		assertEquals(0xff00ff00, shown(main, R.id.personal_imgv_head));
		assertEquals(0xff0000ff, shown(main, R.id.personal_picview));
		UserInfo u = Community.getInstance(app).queryUserInfo("-1"); // on the server
		assertEquals(u.head + u.back, ApplicationData.currentAccount.userInfo.head + ApplicationData.currentAccount.userInfo.back);
		assertTrue(u.head.endsWith(".jpg") && u.back.endsWith(".jpg") && !u.head.equals(u.back));
		restart(false); // the next start reads the head back from the disk cache
		launch(GuideActivity.class, new Intent());
		assertEquals(0xff008000, shown(follow(), R.id.personal_imgv_head) & 0xff808080); // green, as a JPEG keeps it
	}

	/** Jobs 45/59: 设置 → 修改密码: wrong current, empty new and differing new are refused; otherwise the server takes the new one. */
	@Test
	public void changePassword() throws Exception {
		String name = uniqueName();
		MainActivity main = signUp(name);
		menu(main, 5);
		click(main, R.id.setting_layout_alterpwd);
		Activity pwd = next();
		assertEquals(name, text(pwd.findViewById(R.id.pwd_tv_account)).trim());
		assertEquals("当前密码输入有误，请重新输入", save(pwd, "wrong", "n1", "n1"));
		assertEquals("新密码不能为空", save(pwd, "pw" + name, "", ""));
		assertEquals("两次输入的密码不一致", save(pwd, " pw" + name + " ", "n1", "n2"));
		ShadowDialog.reset();
		save(pwd, "pw" + name, "n1", "n1");
		waitFor(() -> pwd.isFinishing());
		assertEquals("修改成功", toast().trim());
		assertEquals("n1", app.getSharedPreferences("account", 0).getString("pwd", null));
		assertEquals(1, Community.getInstance(app).loginAccount(name, "pw" + name).state);
		assertEquals(0, Community.getInstance(app).loginAccount(name, "n1").state);
	}

	/** Jobs 44, 56, 57: 设置 → 账户 lists the local accounts, the current one ✓; the footer adds one; tapping another signs in as it. */
	@Test
	public void accountsAddAndSwitch() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		Community.getInstance(app).activeRegistAccount(com.zr.PlatformAPI.Orgid, "", b, "pw" + b, ""); // b signed up elsewhere
		Activity acc = accounts(main);
		assertEquals(a + " ✓", rows(acc));
		ListView lv = acc.findViewById(R.id.account_listv);
		lv.getChildAt(lv.getChildCount() - 1).performClick(); // 添加账号
		main = (MainActivity) logIn(next(), b, "pw" + b);
		assertEquals(b, ApplicationData.currentAccount.name);
		acc = accounts(main);
		assertEquals(a + " |" + b + " ✓", rows(acc));
		lv = acc.findViewById(R.id.account_listv);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		main = (MainActivity) next();
		assertTrue(main.isLogin && acc.isFinishing());
		assertEquals(a, ApplicationData.currentAccount.name);
		assertEquals(a, app.getSharedPreferences("account", 0).getString("account", null));
	}

	/** 账户's back: a failed add leaves none chosen, so back asks to choose or add; edit mode deletes an account. */
	@Test
	public void accountsNoneChosenAndDelete() {
		String a = uniqueName();
		Activity acc = accounts(signUp(a));
		ListView lv = acc.findViewById(R.id.account_listv);
		lv.getChildAt(lv.getChildCount() - 1).performClick(); // 添加账号
		Activity login = next();
		type(login, R.id.login_et_account, a + "x");
		type(login, R.id.login_et_pwd, "nopw");
		click(login, R.id.login_btn_login); // signs a out, then fails
		next();
		waitFor(() -> "登录失败".equals(String.valueOf(toast()).trim()));
		click(login, R.id.btn_back);
		click(acc, R.id.btn_back);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("请选择账号或者添加账号登陆", dialog());
		click(acc, R.id.btn_edit);
		lv.getChildAt(0).findViewById(R.id.account_listv_item_mark).performClick();
		waitFor(() -> true);
		lv.getChildAt(0).findViewById(R.id.account_listv_item_delete).performClick();
		waitFor(() -> true);
		assertEquals("", rows(acc));
		assertEquals(0, com.zr.zzl.db.SCPDB.getHallDBInstance(app).query("account", null, "_name=?", new String[] { a }, null, null, null).getCount());
		ask.findViewById(R.id.dialog_result_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Jobs 50/61: 设置 → 意见反馈 counts n/140 left, cut back past 140; the contact and text reach the platform (MsgCloud to -1), send_success. */
	@Test
	public void feedbackReachesThePlatform() {
		String name = uniqueName();
		MainActivity main = signUp(name);
		menu(main, 5);
		click(main, R.id.setting_layout_opinion);
		Activity fb = next();
		assertEquals("140/140", text(fb.findViewById(R.id.feedback_tv_left)).trim());
		type(fb, R.id.feedback_et_cont, "好".repeat(140));
		type(fb, R.id.feedback_et_cont, "好".repeat(141)); // one past: cut back to the 140
		assertEquals("0/140 140", text(fb.findViewById(R.id.feedback_tv_left)) + text(fb.findViewById(R.id.feedback_et_cont)).trim().length());
		type(fb, R.id.feedback_et_cont, "界面很好用");
		assertEquals("135/140", text(fb.findViewById(R.id.feedback_tv_left)).trim());
		type(fb, R.id.feedback_et_cont, "界面很好用" + "好".repeat(140)); // a paste past 140: what was typed stays
		assertEquals("界面很好用", text(fb.findViewById(R.id.feedback_et_cont)).trim());
		type(fb, R.id.feedback_et_contact, "qq 12345");
		int n = server.operatorInbox.size();
		click(fb, R.id.btn_send);
		waitFor(() -> fb.isFinishing());
		assertEquals("发送成功", toast().trim());
		java.util.Map<String, Object> m = server.operatorInbox.get(n);
		assertEquals(name + ": 联系方式:qq 12345\n反馈内容:界面很好用", m.get("Uname") + ": " + m.get("Content"));
	}

	/** 设置 → 账户 */
	private Activity accounts(MainActivity main) {
		menu(main, 5);
		click(main, R.id.setting_layout_account);
		return next();
	}

	/** The account rows: name, and ✓ on the current one. */
	private static String rows(Activity acc) {
		ListView lv = acc.findViewById(R.id.account_listv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			android.view.View row = lv.getChildAt(i);
			BitmapDrawable oper = (BitmapDrawable) ((ImageView) row.findViewById(R.id.account_listv_item_oper)).getDrawable();
			sb.append(i > 0 ? "|" : "").append(text(row))
					.append(oper != null && oper.getBitmap() != null && shadowOf(oper).getCreatedFromResId() == R.drawable.gou ? "✓" : "");
		}
		return sb.toString();
	}

	/** Taps the text view id, then row pos of the list it drops down; returns the list's names. */
	private String pick(Activity a, int id, int pos) {
		click(a, id);
		ListView l = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_pulldown_list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			names.append(l.getAdapter().getItem(i)).append(' ');
		l.performItemClick(null, pos, pos);
		return names.toString();
	}

	/** Types the current, new and repeated password, taps 保存; returns the message shown. */
	private static String save(Activity pwd, String cur, String now, String again) {
		type(pwd, R.id.pwd_et_pwd_cur, cur);
		type(pwd, R.id.pwd_et_pwd_new, now);
		type(pwd, R.id.pwd_et_pwd_sure, again);
		click(pwd, R.id.btn_save);
		return dialog();
	}

	private static Bitmap bitmap(int color) {
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return bm;
	}

	/** The phone's picture store: a small picture of one colour at uri. */
	private void picture(Uri uri, int color) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(out.toByteArray()));
	}

	private static int shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getPixel(5, 5);
	}

	/** 个人: the slide-out menu's header; returns the profile view's text. */
	private String personal(MainActivity main) {
		menu(main).findViewById(R.id.home_headv_flipper).performClick();
		waitFor(() -> true);
		return text(current(main));
	}

	private static android.view.View current(MainActivity main) {
		return ((ViewFlipper) main.findViewById(R.id.main_viewflipper)).getCurrentView();
	}
}
