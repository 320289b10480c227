/* Stand-in for the Sina Weibo SDK's WeiboException; the stand-in Weibo never throws it. */
package com.weibo.net;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
