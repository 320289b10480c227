/* Stand-in for the Tencent Weibo SDK's OAuthV1Client: the request-token and access-token steps, answered locally
 * with tokens of its own making (random UUIDs); no network. */
package com.tencent.weibo.oauthv1;

import java.util.UUID;

public class OAuthV1Client {

	public static OAuthV1 requestToken(OAuthV1 o) {
		stamp(o);
		o.setOauthToken(UUID.randomUUID().toString());
		o.setOauthTokenSecret(UUID.randomUUID().toString());
		return o;
	}

	/** Exchanges the authorised request token (it must carry a verifier) for an access token. */
	public static boolean accessToken(OAuthV1 o) {
		if (o.getOauthToken() == null || o.getOauthVerifier() == null)
			return false;
		stamp(o);
		o.setOauthToken(UUID.randomUUID().toString());
		o.setOauthTokenSecret(UUID.randomUUID().toString());
		return true;
	}

	private static void stamp(OAuthV1 o) {
		o.setOauthNonce(UUID.randomUUID().toString().replace("-", ""));
		o.setOauthTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
	}
}
