package com.zr.zzl.cus;

import android.app.Activity;

/**
 * 微博分享界面 (目前没有入口)。绑定完成后 PlatformApp 调用 update()。
 */
public class ShareActivity extends Activity {

	public static ShareActivity mInstance;

	/** 绑定帐号变化后刷新 (暂无帐号列表可刷新) */
	public void update() {
	}
}
