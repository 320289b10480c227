/*
 * Runs an OAuth v1 sign-in around one shared OAuthV1 object: initAskqqWeibo must come first to set
 * the consumer key and secret, accessUnauthorizedTokenOfqq then adds a request token,
 * accessUnauthorizedTokeyCallBack hands the object to the authorise web page, and
 * accessAuthorizedTokenOfqq takes the object the page returns and exchanges it for an access
 * token. createInstance keeps one instance for the process.
 */
package com.zr.zzl.weiboband;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

/**
 * 腾讯微博 OAuth v1 授权: 取未授权的request token -> 授权页(requestCode 1, 返回 resultCode 1 和 "oauth") -> 换取access token
 */
public class AskWeiBoUtil {

	private static AskWeiBoUtil instance;
	public OAuthV1 oAuth;

	public static synchronized AskWeiBoUtil createInstance(Context ctx) {
		if (instance == null)
			instance = new AskWeiBoUtil();
		return instance;
	}

	public void initAskqqWeibo() {
		oAuth = new OAuthV1();
		oAuth.setOauthConsumerKey("YOUR_QQ_APP_KEY");
		oAuth.setOauthConsumerSecret("YOUR_QQ_APP_SECRET");
	}

	/** 取未授权的 request token; 成功返回 true */
	public boolean accessUnauthorizedTokenOfqq() {
		try {
			// requestToken returns the object to keep; success is judged only by whether it now
			// carries a token.
			oAuth = OAuthV1Client.requestToken(oAuth);
			return oAuth.getOauthToken() != null;
		} catch (Exception e) {
			Log.e("AskWeiBoUtil", "requestToken", e);
			return false;
		}
	}

	/** 打开授权页, 结果回到 act.onActivityResult(1, 1, data) */
	public void accessUnauthorizedTokeyCallBack(Activity act) {
		Intent i = new Intent(act, OAuthV1AuthorizeWebView.class);
		i.putExtra("oauth", oAuth);
		act.startActivityForResult(i, 1);
	}

	/** 用授权页返回的 verifier 换取 access token, 结果在 oAuth */
	public void accessAuthorizedTokenOfqq(Intent data) {
		OAuthV1 o = data == null ? null : (OAuthV1) data.getSerializableExtra("oauth");
		// Without a returned object, the exchange is tried with the object that was sent to the
		// page.
		if (o != null)
			oAuth = o;
		try {
			OAuthV1Client.accessToken(oAuth);
		} catch (Exception e) {
			Log.e("AskWeiBoUtil", "accessToken", e);
		}
	}
}
