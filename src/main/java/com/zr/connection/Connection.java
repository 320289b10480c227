/*
 * Sends a URL-encoded form POST to the server base URL plus a relative path and blocks the caller
 * for the reply. The request runs on a new thread wrapped in a FutureTask, and the caller waits at
 * most 40 seconds. A timeout, an exception or an empty body all yield null.
 */
package com.zr.connection;

import android.content.Context;

import com.zr.PlatformAPI;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

/**
 * 与服务器的同步通信: 表单POST到 PlatformAPI.imgUrl + path
 */
public class Connection {

	/**
	 * 返回响应体; 失败或空响应返回null. 可在主线程调用: I/O在工作线程中进行, 此处等待结果
	 */
	public static byte[] getDataSync(Context context, final List<BasicNameValuePair> params, final String path) {
		FutureTask<byte[]> task = new FutureTask<byte[]>(new Callable<byte[]>() {
			public byte[] call() throws Exception {
				StringBuilder sb = new StringBuilder();
				if (params != null)
					for (BasicNameValuePair p : params) {
						if (sb.length() > 0)
							sb.append('&');
						// Null values are sent as empty strings; e.g. pairs a=null and b=1 encode
						// to "a=&b=1".
						sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
					}
				return Utility.http(PlatformAPI.imgUrl + path, "POST",
						"application/x-www-form-urlencoded; charset=UTF-8", sb.toString().getBytes("UTF-8"));
			}
		});
		new Thread(task).start();
		try {
			byte[] data = task.get(40, TimeUnit.SECONDS);
			return data == null || data.length == 0 ? null : data;
		} catch (Exception e) {
			// Cancelling with interruption asks the worker thread to stop after a timeout or
			// failure.
			task.cancel(true);
			return null;
		}
	}
}
