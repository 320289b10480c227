package com.zr.zzl.cus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.zr.server.StandInServer;
import com.zr.zzl.cus_yuesao.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Shared helper: the server stand-in on the config's address, a fresh phone per test, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static int seq;
	protected static StandInServer server;
	protected Application app;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// on the address of the app's config; a test of its own GraphicsMode runs in another sandbox, with its own statics and server
		Object held = System.getProperties().get("stub.server");
		if (server == null || held != server) {
			if (held != null) // the other sandbox's server gives up the port
				held.getClass().getMethod("stop").invoke(held);
			server = StandInServer.start(new java.net.URL(com.zr.zzl.tools.Tools.getPropertyValue(app, "server")).getPort());
			System.getProperties().put("stub.server", server);
		}
		// the app's singletons outlive a test in Robolectric's class loader: a new phone starts without them
		if (mt(null, "manager") != null) // the old phone's message loop ends, woken from its sleep
			field(MsgHandler.MTManage.class, "loop").set(mt(null, "manager"), false);
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (Arrays.stream(t.getValue()).anyMatch(e -> e.getClassName().equals(MsgHandler.MTManage.class.getName()))) {
				t.getKey().interrupt();
				t.getKey().join(5000);
			}
		for (String c : new String[] { "com.zr.zzl.db.SCPDB", "com.zr.connection.Community", "com.zr.zzl.cus.MsgHandler",
				"com.zr.zzl.cus.MsgHandler$MsgThread", "com.zr.zzl.cus.MsgHandler$MTManage", "com.zr.zzl.cus.MainActivity", "com.zr.zzl.cus.TalkMsgActivity",
				"com.zr.zzl.cus.base.MyToast", "com.zr.zzl.cache.ImageCache", "com.zr.zzl.cache.LocalMemory",
				"com.zr.zzl.weiboband.BindAccountDB", "com.zr.zzl.weiboband.AskWeiBoUtil",
				"com.zr.zzl.cus.ApplicationData", "com.zr.zzl.cus.base.ActContent" })
			for (Field f : Class.forName(c).getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
						&& f.getType() != String.class) {
					f.setAccessible(true);
					if (f.get(null) instanceof Collection)
						((Collection<?>) f.get(null)).clear();
					else if (f.get(null) instanceof java.util.Map)
						((java.util.Map<?, ?>) f.get(null)).clear();
					else
						f.set(null, null);
				}
		field(InvokeMaps.class, "mInstance").set(null, null);
		ApplicationData.initCitys();
		ApplicationData.curSite = null;
		com.zr.PlatformAPI.devievid = null;
		com.zr.PlatformAPI.Auth = com.zr.PlatformAPI.haveNewVer = false;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("IMEI" + System.nanoTime());
	}

	/**
	 * Waits until what the app left running is done: its AsyncTasks and their onPostExecute, the message loop's pool and
	 * thread, the main looper. After each test, so nothing of it reaches the next phone.
	 */
	@After
	public void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR; // SERIAL_EXECUTOR runs on it
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && ((List<?>) mt(null, "pool")).isEmpty()
				&& (mt(null, "manager") == null || !(boolean) mt(mt(null, "manager"), "initMsg"))
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MsgHandler.MsgThread)
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** A field of MsgHandler.MTManage (static when manager is null). */
	private static Object mt(Object manager, String name) {
		try {
			return field(MsgHandler.MTManage.class, name).get(manager);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's process starts anew on this phone; on another phone (new device id) also without the saved sign-in. */
	protected void restart(boolean otherPhone) throws Exception {
		settle();
		shadowOf(app).clearNextStartedActivities(); // what the old process started (a camera, say) is gone with it
		String imei = imei();
		if (otherPhone)
			app.getSharedPreferences("account", 0).edit().clear().commit();
		phone();
		if (!otherPhone)
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	protected String imei() {
		return ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/** Runs the main looper until cond holds (background tasks run on real threads). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	protected static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A finger swipes gallery from right to left (down, moves, up), then time passes in 10 ms steps, each running a few due
	 * tasks: the Gallery's fling re-posts itself at once, so idle() at the paused clock would not end.
	 */
	protected static void swipe(View gallery) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < 100; i++) {
			if (i <= 6)
				gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN
						: i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, gallery.getWidth() * (0.8f - 0.1f * i), 50, 0));
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int n = 0; n < 10 && !main.isIdle(); n++)
				main.runOneTask();
		}
	}

	/** Page dots as text: ● the green one, ○ a gray one. */
	protected static String dots(ViewGroup dots) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++)
			s.append(shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.icon_point_green ? '●' : '○');
		return s.toString();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app starts, as an intent. */
	protected Intent started() {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		return i[0];
	}

	/** The next activity the app starts, started as the system would. */
	protected Activity next() {
		Intent i = started();
		try {
			return launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** WelActivity, then the screen it goes on to. */
	protected Activity follow() {
		assertTrue(next() instanceof WelActivity);
		return next();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static View row(AdapterView<?> lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Taps row pos of a list. */
	protected static void tap(AdapterView<?> lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest toast's text, plain or MyToast's own view. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		return t.getView() != null ? text(t.getView()) : ShadowToast.getTextOfLatestToast();
	}

	/** The latest dialog's message (dialog_result_content or dialog_twice_content), "" when none. */
	protected static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView tv = d == null ? null : d.findViewById(R.id.dialog_result_content);
		if (tv == null && d != null)
			tv = d.findViewById(R.id.dialog_twice_content);
		return tv == null ? "" : tv.getText().toString();
	}

	/** Every shown text under v. */
	protected static String text(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** A new member registered through the guide: guide → 注册 → regist_btn_rl → WelActivity → the main screen. */
	protected MainActivity signUp(String name) {
		return (MainActivity) register(name);
	}

	/** guide → 注册 → regist_btn_rl; returns the screen WelActivity goes on to. */
	protected Activity register(String name) {
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		click(guide, R.id.guide_btn_regist);
		Activity regist = next();
		type(regist, R.id.regist_et_account, name);
		type(regist, R.id.regist_et_pwd, "pw" + name);
		type(regist, R.id.regist_et_email, name + "@mail.cn");
		click(regist, R.id.regist_btn_rl);
		return follow();
	}

	/** Sign in: guide → 登录 → logIn. */
	protected Activity signIn(String name, String pwd) {
		click(launch(GuideActivity.class, new Intent()), R.id.guide_btn_login);
		return logIn(next(), name, pwd);
	}

	/** On the login screen: name, password → login_btn_login → WelActivity → the screen it goes on to. */
	protected Activity logIn(Activity login, String name, String pwd) {
		type(login, R.id.login_et_account, name);
		type(login, R.id.login_et_pwd, pwd);
		click(login, R.id.login_btn_login);
		return follow();
	}

	/** The shown view's btn_menuslide: the slide-out menu. */
	protected MenuActivity menu(MainActivity m) {
		((ViewFlipper) m.findViewById(R.id.main_viewflipper)).getCurrentView().findViewById(R.id.btn_menuslide).performClick();
		return (MenuActivity) next();
	}

	/** The slide-out menu's row pos tapped (1 首页, 2 好友, 3 我的班级, 4 消息, 5 设置); it closes. */
	protected MenuActivity menu(MainActivity m, int pos) {
		MenuActivity menu = menu(m);
		tap((ListView) menu.findViewById(android.R.id.list), pos);
		later(300);
		return menu;
	}

	/** The main screen's shown view (0 home, 1 friends, 2 profile, 3 settings, 4 messages, 5 my class). */
	protected static int shown(MainActivity m) {
		return ((ViewFlipper) m.findViewById(R.id.main_viewflipper)).getDisplayedChild();
	}

	/** The push service's custom message: the broadcast MsgReceiver is registered for. */
	protected void push() {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "msg"));
	}

	/** A request another phone makes to the server stand-in: path, then name/value pairs; its JSON reply. */
	protected static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder("Orgid=1");
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A request as member name (password "pw" + name). */
	protected static JSONObject as(String name, String path, String... kv) throws Exception {
		String[] a = Arrays.copyOf(new String[] { "Name", name, "Pwd", "pw" + name }, kv.length + 4);
		System.arraycopy(kv, 0, a, 4, kv.length);
		return post(path, a);
	}

	/** A member registered on another phone (password "pw" + name, e-mail name@mail.cn); returns its uid. */
	protected static String member(String name) throws Exception {
		return as(name, "Regist", "Imei", "x" + name, "Email", name + "@mail.cn").getString("Uid");
	}

	/** a asks b, b agrees: friends on the server; returns b's uid. */
	protected static String friends(String a, String aId, String b, String bId) throws Exception {
		as(a, "FriendOper", "Optype", "3", "Touid", bId);
		as(b, "FriendOper", "Optype", "3", "Touid", aId);
		return bId;
	}

	protected static String uniqueName() {
		return "u" + (System.nanoTime() % 1000000000L) + (seq++);
	}
}
