/* Stand-in for the Tencent Weibo SDK's OAuthV1: the serializable bean of OAuth 1.0 parameters (put as extra "oauth"). */
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

public class OAuthV1 implements Serializable {

	private static final long serialVersionUID = 1L;
	private String oauthConsumerKey, oauthConsumerSecret, oauthToken, oauthTokenSecret,
			oauthVerifier, oauthNonce, oauthTimestamp, oauthVersion = "1.0";

	public String getOauthConsumerKey() { return oauthConsumerKey; }
	public void setOauthConsumerKey(String s) { oauthConsumerKey = s; }
	public String getOauthConsumerSecret() { return oauthConsumerSecret; }
	public void setOauthConsumerSecret(String s) { oauthConsumerSecret = s; }
	public String getOauthToken() { return oauthToken; }
	public void setOauthToken(String s) { oauthToken = s; }
	public String getOauthTokenSecret() { return oauthTokenSecret; }
	public void setOauthTokenSecret(String s) { oauthTokenSecret = s; }
	public String getOauthVerifier() { return oauthVerifier; }
	public void setOauthVerifier(String s) { oauthVerifier = s; }
	public String getOauthNonce() { return oauthNonce; }
	public void setOauthNonce(String s) { oauthNonce = s; }
	public String getOauthTimestamp() { return oauthTimestamp; }
	public void setOauthTimestamp(String s) { oauthTimestamp = s; }
	public String getOauthVersion() { return oauthVersion; }
}
