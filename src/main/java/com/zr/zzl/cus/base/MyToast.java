/*
 * Shows toasts through one shared instance, inflating the layout and text view registered by
 * initToast. Until then, or when inflating fails, it falls back to a plain Toast. Each new toast
 * cancels the previous one so messages do not queue. Calls from other threads are reposted to the
 * main looper.
 */
package com.zr.zzl.cus.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义样式的单例Toast; initToast之前用普通Toast
 */
public class MyToast {
	private static MyToast instance;
	private static int layout, tvId;
	private Toast toast;

	public static void initToast(LayoutInflater inflater, int layoutId, int textViewId) {
		layout = layoutId;
		tvId = textViewId;
	}

	public static synchronized MyToast getToast() {
		if (instance == null)
			instance = new MyToast();
		return instance;
	}

	public void showToast(Context c, int resId) {
		if (c != null)
			showToast(c, c.getString(resId));
	}

	/** text为null时显示"网络不可用"; 可在任意线程调用 */
	public void showToast(final Context c, final String text) {
		if (c == null)
			return;
		// Calls from other threads re-enter this method on the main thread, where the toast is
		// built and shown.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(c, text);
				}
			});
			return;
		}
		String t = text == null ? "网络不可用" : text;
		// Uses the application context when there is one, so the toast does not hold on to an
		// activity.
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (toast != null)
			toast.cancel();
		// Before initToast, layout is 0, so inflate throws and the catch builds a standard toast.
		try {
			View v = LayoutInflater.from(app).inflate(layout, null);
			((TextView) v.findViewById(tvId)).setText(t);
			toast = new Toast(app);
			toast.setView(v);
			toast.setDuration(Toast.LENGTH_SHORT);
		} catch (Exception e) { // 未初始化或布局不可用
			toast = Toast.makeText(app, t, Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
