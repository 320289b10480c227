/*
 * Holds the application Context and sends the controlservs intent as a sticky broadcast carrying a
 * "heart" interval, limited to this app's package.
 */
package com.zr.zzl.weiboband;

import android.content.Context;
import android.content.Intent;

/**
 * 向 MsgService 发送控制广播("android.intent.action.controlservs");
 * 粘性广播, 服务启动后注册接收器时仍能收到 (WelActivity 在 startService 之前发送)
 */
public class BroadcastSender {

	private final Context ctx;

	private BroadcastSender(Context ctx) {
		this.ctx = ctx;
	}

	public static BroadcastSender createInstance(Context ctx) {
		// Keeping the application Context rather than the caller's means an instance never holds
		// on to an Activity.
		return new BroadcastSender(ctx.getApplicationContext());
	}

	/** 修改心跳间隔(毫秒) */
	public void sendBroadcastToChangeHeart(int heartMs) {
		Intent i = new Intent("android.intent.action.controlservs");
		i.putExtra("heart", heartMs);
		i.setPackage(ctx.getPackageName());
		ctx.sendStickyBroadcast(i);
	}
}
