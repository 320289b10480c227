/*
 * Handles push broadcasts from the JPush SDK. On each broadcast it lazily creates the notification
 * helper and the message handler. If no account is loaded, it restores the current account from
 * the "account" preferences. It then dispatches on the intent action. Only custom messages are
 * acted on: their text is forwarded to the handler as a Message with what 4, while every other
 * action is just logged. printBundle builds the log text for the extras.
 */
package com.zr.zzl.cus;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zr.zzl.entity.Account;

/**
 * 推送消息接收
 *
 */
public class MsgReceiver extends BroadcastReceiver {
	MsgHandler handle;
	NotificationManager nm;
	Notifi noti;
	SharedPreferences sp;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// nm and noti are set together, so checking nm alone guards both, and they are built once
		// per receiver instance.
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			noti = new Notifi(context, nm);
		}
		// The handler is fetched on first use and then kept in the field for later broadcasts to
		// this same instance.
		if (handle == null)
			handle = MsgHandler.getHandler(context);

		// A missing saved name leaves currentAccount null, while a missing password becomes the
		// empty string.
		if (ApplicationData.currentAccount == null) {
			SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
			String name = sp.getString("account", null);
			String pwd = sp.getString("pwd", "");
			if (name != null) {
				ApplicationData.currentAccount = new Account(name, pwd);
			}
		}
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			Log.i("onReceive", "onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));
			String action = intent.getAction();
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
				// The registration id is read but neither stored nor logged, so this branch has no
				// other effect.
				String regId = bundle
						.getString(JPushInterface.EXTRA_REGISTRATION_ID);

			} else if (JPushInterface.ACTION_UNREGISTER.equals(action)) {
				String regId = bundle
						.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.i("onReceive", "接收UnRegistration Id : " + regId);
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				String msgStr = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				Log.i("onReceive", "接收到推送下来的自定义消息: " + msgStr);
				// Code 4 is the only message code this receiver sends. obj carries the raw string,
				// which is null if the message extra is absent.
				Message message = handle.obtainMessage();
				message.what = 4;
				message.obj = msgStr;
				handle.sendMessage(message);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
					.equals(intent.getAction())) {
				Log.i("onReceive", "接收到推送下来的通知");
				// Bundle.getInt returns 0 when the notification id extra is absent.
				int notifactionId = bundle
						.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.i("onReceive", "接收到推送下来的通知的ID: " + notifactionId);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				Log.i("onReceive", "用户点击打开了通知");

			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
					.getAction())) {
				Log.i("onReceive", "用户收到到RICH PUSH CALLBACK: "
						+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			} else {
				Log.i("onReceive", "Unhandled intent - " + intent.getAction());
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt. Other keys are
			// read as strings, and Bundle returns null for a value of another type, so such values
			// print as "null".
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
