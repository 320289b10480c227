package com.zr.zzl.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.zr.connection.Community;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Account;
import com.zr.zzl.weiboband.BindAccountDB;
import com.zr.zzl.zxing.TD_Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Certification, my class, the QR card and its scan, weibo binding (jobs 46, 48, 49, 55, 63–66, 73–77, 86). */
public class ClassAndCardTest extends AppTest {

	/** Jobs 66, 55, 73: 我的班级 before certification → 认证; a wrong code → 认证失败, the member's data → 认证成功,
	 * classes listed, real name on the profile; after the next start a student's roster shows teachers and classmates at once. */
	@Test
	public void certifyUnlocksMyClassAndStudentSeesRoster() throws Exception {
		MainActivity main = signUp(uniqueName());
		certify(main, R.id.cert_btn_student, "张小红", "S9999");
		waitFor(() -> dialog().equals("认证失败"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_result_ok).performClick();
		assertFalse(com.zr.PlatformAPI.Auth);
		certify(main, R.id.cert_btn_student, "张小红", "S1011");
		waitFor(() -> "认证成功".equals(String.valueOf(toast()).trim()));
		assertTrue(((TextView) main.findViewById(R.id.personal_tv_rname)).getText().toString().endsWith("张小红"));
		restart(false); // the next start: the guide signs in by itself
		assertTrue(launch(GuideActivity.class, new android.content.Intent()).isFinishing());
		main = (MainActivity) follow();
		menu(main, 3); // 我的班级 is open now
		assertEquals(MainActivity.Main_Child_MyClass, shown(main));
		ListView classes = main.findViewById(R.id.myclass_listv);
		assertEquals("月嫂初级一班 ", rows(classes));
		classes.performItemClick(null, 0, 0);
		Activity mates = next();
		ListView l = mates.findViewById(R.id.schoolmates_listv);
		waitFor(() -> l.getAdapter().getCount() > 0);
		String roster = rows(l);
		assertTrue(roster, roster.contains("王老师") && roster.contains("李老师") && roster.contains("刘芳"));
		assertFalse(roster, roster.contains("张小红") || roster.contains("张大明") || roster.contains("陈静"));
	}

	/** Jobs 73–75: a teacher picks 学生组 or 老师组 first; tapping a classmate opens the chat, the head the profile. */
	@Test
	public void teacherPicksGroupThenChatsAndOpensProfile() throws Exception {
		Account student = certified(R.id.cert_btn_student, "刘芳", "S1012");
		restart(true);
		certified(R.id.cert_btn_teacher, "王老师", "T1001");
		Activity mates = openClass(0);
		assertEquals(1, ((android.widget.ViewFlipper) mates.findViewById(R.id.schoolmates_viewflipper)).getDisplayedChild());
		click(mates, R.id.mate_include_teacher);
		ListView l = mates.findViewById(R.id.schoolmates_listv);
		waitFor(() -> rows(l).contains("李老师"));
		assertEquals("老师组", text(mates.findViewById(R.id.tv_title)).trim());
		click(mates, R.id.btn_back); // back to the chooser
		click(mates, R.id.mate_include_student);
		waitFor(() -> rows(l).contains("刘芳"));
		assertEquals("学生组", text(mates.findViewById(R.id.tv_title)).trim());
		assertFalse(rows(l).contains("李老师"));
		l.performItemClick(null, 1, 1); // 张小红, 刘芳
		assertEquals("刘芳", text(next().findViewById(R.id.tv_title)).trim());
		l.getAdapter().getView(1, null, l).findViewById(R.id.item_mate_imgv_head).performClick();
		Activity home = next();
		assertTrue(home instanceof HomePageActivity);
		waitFor(() -> text(home.getWindow().getDecorView()).contains(student.name));
	}

	/** Jobs 76, 77: a parent's btn_send opens the group message for the teachers; each checked member receives it. */
	@Test
	public void groupMessageReachesCheckedMembers() throws Exception {
		Account teacher = certified(R.id.cert_btn_teacher, "李老师", "T1002");
		restart(true);
		certified(R.id.cert_btn_parent, "张大明", "P1011");
		Activity mates = openClass(0);
		ListView l = mates.findViewById(R.id.schoolmates_listv);
		waitFor(() -> l.getAdapter().getCount() == 2);
		click(mates, R.id.btn_send);
		Activity send = next();
		assertEquals("月嫂初级一班", text(send.findViewById(R.id.mate_group_tv_title)).trim());
		String to = rows(send.findViewById(R.id.mate_group_listv));
		assertTrue(to, to.contains("王老师") && to.contains("李老师"));
		type(send, R.id.mate_group_et, "家长会周五举行");
		click(send, R.id.mate_group_btn_send);
		waitFor(() -> dialog().equals("发送成功!"));
		Account me = ApplicationData.currentAccount;
		ApplicationData.currentAccount = teacher;
		assertEquals("家长会周五举行", Community.getInstance(app).getMsgList("0").get(0).content);
		ApplicationData.currentAccount = me;
	}

	/** Jobs 46, 63–65: 设置 → 我的二维码 shows the account's card; 保存 → "保存于:<path>"; 扫一扫 reads a card before the camera. */
	@Test
	public void qrCardShowsSavesAndScans() {
		String name = uniqueName();
		MainActivity main = signUp(name);
		Activity card = card(main);
		assertTrue(text(card.findViewById(R.id.td_card_tv_name)).contains(name));
		assertEquals(R.drawable.img_woman, shadowOf(((ImageView) card.findViewById(R.id.td_card_imgv_sex)).getDrawable()).getCreatedFromResId());
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.td_card_imgv_td)).getDrawable()).getBitmap();
		click(card, R.id.btn_menu);
		click(card, R.id.menu_btn_save);
		String msg = dialog();
		assertTrue(msg, msg.startsWith("保存于:") && new File(msg.substring(4)).length() > 0);
		click(card, R.id.btn_menu);
		click(card, R.id.menu_btn_scan);
		scan((TD_ScanActivity) next(), qr);
		Activity home = next();
		assertTrue(home instanceof HomePageActivity);
		assertTrue(text(home.getWindow().getDecorView()).contains(name));
	}

	/** Friend search → 扫一扫: a QR that is no card is passed over; another user's card opens that user's profile. */
	@Test
	public void friendSearchScanOpensCardOwner() throws Exception {
		String other = uniqueName();
		Bitmap qr = ((BitmapDrawable) ((ImageView) card(signUp(other)).findViewById(R.id.td_card_imgv_td)).getDrawable()).getBitmap();
		restart(true);
		MainActivity main = signUp(uniqueName());
		menu(main, 2);
		click(main, R.id.friend_btn_friendadd);
		Activity search = next();
		click(search, R.id.btn_scan);
		TD_ScanActivity s = (TD_ScanActivity) next();
		scan(s, TD_Utils.createImage("http://localhost/page/share"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(s.isFinishing());
		scan(s, qr);
		Activity home = next();
		assertTrue(text(home.getWindow().getDecorView()).contains(other));
		assertTrue(s.isFinishing());
	}

	/** 设置 → 腾讯微博 binds through the authorise page (stored in BindAccountDB, shown 已绑定); a tap switches it off and on. */
	@Test
	public void qqBindingStoredAndToggled() {
		String name = uniqueName();
		MainActivity main = signUp(name);
		bindQQ(main);
		assertEquals("已绑定", ((TextView) main.findViewById(R.id.setting_tv_qq_banding)).getText().toString());
		assertEquals("_qq:1 ", bound(name));
		toggles(main, R.id.setting_layout_qq, R.id.setting_tv_qq_banding, "_qq", name);
	}

	/** 设置 → 新浪微博 binds (stored, shown 已绑定); a tap switches it off and on. */
	@Test
	public void sinaBindingStoredAndToggled() {
		String name = uniqueName();
		MainActivity main = signUp(name);
		menu(main, 5);
		click(main, R.id.setting_layout_sina);
		assertEquals("已绑定", ((TextView) main.findViewById(R.id.setting_tv_sina_banding)).getText().toString());
		assertEquals("_sina:1 ", bound(name));
		toggles(main, R.id.setting_layout_sina, R.id.setting_tv_sina_banding, "_sina", name);
	}

	// ---------------------------------------------------------------- helpers

	/** 我的班级 (not yet certified) → CertificationActivity: role, real name, code → 完成. */
	private void certify(MainActivity main, int role, String rname, String code) {
		menu(main, 3);
		Activity c = next();
		click(c, role);
		type(c, R.id.cert_et_name, rname);
		type(c, R.id.cert_et_code, code);
		click(c, R.id.btn_complete);
	}

	/** A new account certified as the given member; returns it. */
	private Account certified(int role, String rname, String code) {
		MainActivity main = signUp(uniqueName());
		certify(main, role, rname, code);
		waitFor(() -> "认证成功".equals(String.valueOf(toast()).trim()));
		return ApplicationData.currentAccount;
	}

	/** My class tab → the class at pos → its roster screen. */
	private Activity openClass(int pos) {
		MainActivity main = MainActivity.mInstance;
		menu(main, 3);
		((ListView) main.findViewById(R.id.myclass_listv)).performItemClick(null, pos, pos);
		return next();
	}

	private static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			sb.append(text(l.getAdapter().getView(i, null, l)));
		return sb.toString();
	}

	/** 设置 → 我的二维码. */
	private Activity card(MainActivity main) {
		menu(main, 5);
		click(main, R.id.setting_layout_tdcard);
		return next();
	}

	/** The phone's camera sees bm: the surface comes up, the camera opens, one NV21 frame of its preview size
	 * with bm in the middle, turned 90° as the camera of a phone held upright delivers it. */
	private static void scan(TD_ScanActivity s, Bitmap bm) {
		SurfaceView v = s.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(v.getHolder());
		Camera cam = ReflectionHelpers.getField(s, "camera");
		Camera.Size size = cam.getParameters().getPreviewSize();
		int w = size.width, h = size.height, bw = bm.getWidth(), bh = bm.getHeight();
		int[] px = new int[bw * bh];
		bm.getPixels(px, 0, bw, 0, 0, bw, bh);
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, w * h, (byte) 255); // white around the card
		for (int y = 0; y < bh; y++) // the card's top on the frame's left: setDisplayOrientation(90) turns it upright
			for (int x = 0; x < bw; x++) {
				int c = px[y * bw + x];
				nv21[((h + bw) / 2 - 1 - x) * w + (w - bh) / 2 + y] = (byte) ((((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000);
			}
		shadowOf(cam).invokePreviewCallback(nv21);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 设置 → 腾讯微博: the authorise page approves, its result comes back to the main screen. */
	private void bindQQ(MainActivity main) {
		menu(main, 5);
		click(main, R.id.setting_layout_qq);
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		Activity page = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, req.intent).setup().get();
		shadowOf(main).receiveResult(req.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** Two taps on a bound account's layout: its label and stored state switch off (未绑定, 2), then on (已绑定, 1). */
	private void toggles(MainActivity main, int layout, int label, String type, String account) {
		for (String[] state : new String[][] { { "未绑定", "2" }, { "已绑定", "1" } }) {
			click(main, layout);
			assertEquals(state[0], ((TextView) main.findViewById(label)).getText().toString());
			assertEquals(type + ":" + state[1] + " ", bound(account));
		}
	}

	/** The account's rows in BindAccountDB: "type:bindingState ". */
	private String bound(String account) {
		StringBuilder sb = new StringBuilder();
		try (Cursor c = BindAccountDB.getDBInstance(app).query("bind_account", new String[] { "bindinguser_type",
				"bindinguser_binding_state" }, "bindinguser_id=?", new String[] { account }, null, null, "bindinguser_type")) {
			while (c.moveToNext())
				sb.append(c.getString(0)).append(':').append(c.getInt(1)).append(' ');
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return sb.toString();
	}
}
