/*
 * Background service that, on creation, configures process-wide statics: the network handler, the
 * HTTP manager, city and profession data, the image cache handler, PlatformAPI URLs and keys read
 * by Tools.getPropertyValue, the device id and the database. It then builds the notification
 * helper, starts a thread and registers the inner Receiver for the
 * "android.intent.action.controlservs" action. Through intent extras, that receiver lets other
 * components turn the receiveable flag off and change the static GAME_HEART interval. onDestroy
 * cancels notifications and unregisters the receiver. onBind returns null, so the service cannot
 * be bound.
 */
package com.zr.zzl.cus;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.io.HttpThreadManager;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.tools.Tools;

import java.util.List;

public class MsgService extends Service {

	// 游戏心跳时间，默认2分钟
	public static int GAME_HEART = 1000 * 60 * 2;

	/**
	 * 是否发送心跳
	 */
	boolean receiveable = false;

	Receiver receive;

	NotificationManager nm;
	Notifi noti;
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * onCreate calls this before anything else, so the PlatformAPI fields are set before the rest
	 * of onCreate runs.
	 */
	public void init() {
		Community.initHandler();
		HttpThreadManager.sharedManager(this);
		ApplicationData.initCitys();
		ApplicationData.initProfessions();
		ImageCache.getInstance().setHandler(new Handler());
		PlatformAPI.Main_School_Homepage_Url = Tools.getPropertyValue(this,
				"url");
		PlatformAPI.Orgid = Tools.getPropertyValue(this, "Orgid");
		PlatformAPI.DB = Tools.getPropertyValue(this, "db");
		PlatformAPI.Perosonal_WB_Url = Tools.getPropertyValue(this,
				"personal_weibo_url");
		PlatformAPI.imgUrl = Tools.getPropertyValue(this, "server");
		PlatformAPI.appKey = Tools.getPropertyValue(this, "AppKey");
		// devievid is static, so the device id is computed only once per process, even if the
		// service is created again.
		if (PlatformAPI.devievid == null) {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(this.TELEPHONY_SERVICE);
			PlatformAPI.devievid = Tools.getDeviceId(this, tm);
		}
		SCPDB.getHallDBInstance(this);
	}

	public void onCreate() {
		super.onCreate();
		context = this;
		init();

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		noti = new Notifi(context, nm);

		// The weibo helper is set up only when an account is already loaded at service creation.
		if (ApplicationData.currentAccount != null) {
			PlatformApp.getInstance().initWeiboUtil();
		}
		new Thread(new ReceiveMsgRunnable()).start();
		receive = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.controlservs");
		// RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps broadcasts from other apps
		// out. Older versions use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receive, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receive, filter);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Notifications are cancelled first, then the receiver registered in onCreate is removed.
		noti.cancelNotis();// 停止服务前，销毁通知

		unregisterReceiver(receive);
	}

	/**
	 * 要检测的应用是否处于前台
	 */
	public boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and the result is true when that task's top activity
		// belongs to this package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(getPackageName())) {
			return true;
		}

		return false;
	}

	/**
	 * main是否在栈中运行，且位于栈顶部，及是否在前台
	 */
	public boolean isMainRunning() {

		Intent mainIntent = new Intent(context, MainActivity.class);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
		// This checks baseActivity, the root of the top task, so the result is true whenever that
		// task was started from MainActivity, even with another activity above it.
		if (appTask.size() > 0
				&& appTask.get(0).baseActivity.equals(mainIntent.getComponent())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 接收消息
	 */
	class ReceiveMsgRunnable implements Runnable {

		public ReceiveMsgRunnable() {
		}

		/**
		 * run is empty, so the thread started in onCreate ends at once.
		 */
		@Override
		public void run() {

		}
	}

	/**
	 * 消息接收器
	 */
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b != null) {
				// A true "stop" extra clears receiveable. A false or absent "stop" leaves the flag
				// unchanged, and no extra sets it back to true.
				if (b.getBoolean("stop")) {
					receiveable = false;
				}
				// -1 marks a missing "heart" extra. For example, heart = 60000 sets the interval
				// to one minute for the whole process.
				int heart = b.getInt("heart", -1);
				if (heart != -1) {
					GAME_HEART = heart;
				}
			}
		}
	}

	private long STARTTIME = 0;
	private long USETIME = 0;
}
