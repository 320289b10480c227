package com.zr.zzl.cus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.server.StandInServer;
import com.zr.zzl.cus_yuesao.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/** Shared helper: the server stand-in on the config's address, a fresh phone per test, and signing in through the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static int seq;
	protected static StandInServer server;
	protected Application app;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (server == null) // on the address of the app's config
			server = StandInServer.start(new java.net.URL(com.zr.zzl.tools.Tools.getPropertyValue(app, "server")).getPort());
		// the app's singletons outlive a test in Robolectric's class loader: a new phone starts without them
		Field mt = MsgHandler.MTManage.class.getDeclaredField("manager"), loop = MsgHandler.MTManage.class.getDeclaredField("loop");
		mt.setAccessible(true);
		loop.setAccessible(true);
		if (mt.get(null) != null)
			loop.set(mt.get(null), false); // the old phone's message loop ends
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
		Field maps = InvokeMaps.class.getDeclaredField("mInstance");
		maps.setAccessible(true);
		maps.set(null, null);
		ApplicationData.initCitys();
		ApplicationData.curSite = null;
		com.zr.PlatformAPI.devievid = null;
		com.zr.PlatformAPI.Auth = com.zr.PlatformAPI.haveNewVer = false;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("IMEI" + System.nanoTime());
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

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app starts, started as the system would. */
	protected Activity next() {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		try {
			return Robolectric.buildActivity(Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class), i[0])
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The latest toast's text, plain or MyToast's own view. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		return t.getView() != null ? text(t.getView()) : ShadowToast.getTextOfLatestToast();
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
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		click(guide, R.id.guide_btn_regist);
		Activity regist = next();
		type(regist, R.id.regist_et_account, name);
		type(regist, R.id.regist_et_pwd, "pw" + name);
		type(regist, R.id.regist_et_email, name + "@mail.cn");
		click(regist, R.id.regist_btn_rl);
		next(); // WelActivity
		return (MainActivity) next();
	}

	protected static String uniqueName() {
		return "u" + (System.nanoTime() % 1000000000L) + (seq++);
	}
}
