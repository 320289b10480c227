/* Stand-in for the Tencent Weibo SDK's authorisation page (activity): no web page; it approves at once, as a user
 * would, by giving the request token a verifier of its own making, and finishes with result 1 and extra "oauth". */
package com.tencent.weibo.webview;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv1.OAuthV1;

public class OAuthV1AuthorizeWebView extends Activity {

	public static final int RESULT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV1 o = (OAuthV1) getIntent().getSerializableExtra("oauth");
		if (o != null) {
			o.setOauthVerifier(UUID.randomUUID().toString().substring(0, 8));
			setResult(RESULT_CODE, new Intent().putExtra("oauth", o));
		}
		finish();
	}
}
