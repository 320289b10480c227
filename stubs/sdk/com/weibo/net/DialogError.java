/* Stand-in for the Sina Weibo SDK's DialogError (an error of the authorisation dialog); the stand-in Weibo never raises it. */
package com.weibo.net;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
