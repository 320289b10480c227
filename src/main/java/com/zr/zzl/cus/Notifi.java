/*
 * Posts message notifications whose tap opens mainCalss or welCalss, and records each id in a
 * static set shared by all instances so that cancelNotis can remove them all. builder creates the
 * channel on Android 8 and above before returning a builder; DownloadService uses it too.
 */
package com.zr.zzl.cus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息通知: 点击打开 mainCalss (主界面在时) 或 welCalss, 带 extra "not"=true 以进入消息页。
 */
public class Notifi {
	static final String CHANNEL = "cus_msg";
	/** 已发出的通知 id (各实例共用, 供 cancelNotis) */
	private static final Set<Integer> ids = new HashSet<Integer>();

	public Class<?> mainCalss;
	public Class<?> welCalss;
	private Context ctx;
	private NotificationManager nm;

	public Notifi(Context ctx, NotificationManager nm) {
		this.ctx = ctx;
		this.nm = nm;
	}

	/** Android 8 以上先建通知渠道 */
	static Notification.Builder builder(Context ctx, NotificationManager nm) {
		if (Build.VERSION.SDK_INT < 26)
			return new Notification.Builder(ctx);
		// Creating a channel that already exists does not duplicate it, so this runs on every
		// call.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, ctx.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT));
		return new Notification.Builder(ctx, CHANNEL);
	}

	public void showNotif(int icon, String title, String ticker, String content, int id, boolean toMain) {
		Class<?> cls = toMain ? mainCalss : welCalss;
		// Nothing is shown if the chosen target class was never assigned.
		if (cls == null)
			return;
		Intent intent = new Intent(ctx, cls);
		intent.putExtra("not", true);
		// Clear-top plus single-top brings an existing instance forward and delivers the intent to
		// it instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The id doubles as the request code, so each id gets its own PendingIntent;
		// update-current replaces the extras for a reused id.
		PendingIntent pi = PendingIntent.getActivity(ctx, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = builder(ctx, nm).setSmallIcon(icon).setContentTitle(title).setContentText(content)
				.setTicker(ticker).setWhen(System.currentTimeMillis()).setContentIntent(pi).setAutoCancel(true).build();
		nm.notify(id, n);
		// Reusing an id replaces that notification, and the set keeps one entry for it.
		ids.add(id);
	}

	public void cancelNotis() {
		for (Integer id : ids)
			nm.cancel(id);
		ids.clear();
	}
}
