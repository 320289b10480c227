/* Stand-in for the Sina Weibo SDK's Weibo (OAuth sign-in): authorize() completes at once as a user who approved it would,
 * with a token of its own making (random UUIDs); there is no dialog and no network. */
package com.weibo.net;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Weibo {

	private static Weibo instance;
	private static String appKey = "";
	private static String appSecret = "";
	private String redirectUrl;
	private Token accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getAppSecret() {
		return appSecret;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	/** Approves at once: makes a token, then calls onComplete on the UI thread (directly when already on it). */
	public void authorize(Activity act, final WeiboDialogListener listener) {
		final Token t = new Token(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		t.verifier = UUID.randomUUID().toString();
		final Bundle values = new Bundle();
		values.putString("access_token", t.getToken());
		values.putString("expires_in", "86400");
		values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L)));
		act.runOnUiThread(new Runnable() {
			public void run() {
				accessToken = t;
				listener.onComplete(values);
			}
		});
	}

	/** Nothing to finish: authorize() does not start an activity. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
