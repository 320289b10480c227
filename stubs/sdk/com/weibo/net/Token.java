/* Stand-in for the Sina Weibo SDK's Token: the access token the stand-in Weibo makes up on authorisation. */
package com.weibo.net;

public class Token {

	private final String token;
	private final String secret;
	String verifier = "";

	public Token(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public String getVerifier() {
		return verifier;
	}
}
