/*
 * Performs blocking HttpURLConnection requests and returns the raw response body, with two helpers
 * that decode the reply as UTF-8 text; one of them first encodes a Bitmap as JPEG at quality 90
 * for the request body. Connection and ImageCache call http from worker threads.
 */
package com.zr.connection;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP工具: 返回文本的请求和图片上传
 */
public class Utility {

	public static String openUrl(Context context, String url, String method) throws Exception {
		return new String(http(url, method, null, null), "UTF-8");
	}

	/** 以JPEG字节为请求体POST图片, 返回JSON文本 */
	public static String openUrl(Context context, String url, String method, Bitmap bm) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return new String(http(url, method, "image/jpeg", bos.toByteArray()), "UTF-8");
	}

	/** 发送请求并读取响应体; 非2xx时抛IOException */
	public static byte[] http(String url, String method, String type, byte[] body) throws Exception {
		// Going through URI and then toASCIIString percent-encodes non-ASCII characters; a URL
		// with illegal characters such as spaces makes the URI constructor throw.
		HttpURLConnection conn = (HttpURLConnection) new URL(new java.net.URI(url).toASCIIString()).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				// Fixed-length mode streams the body with a Content-Length header instead of
				// buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream; a blocking stream returns 0 only for an empty
			// buffer, so the loop also stops there.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			// disconnect runs even when the request throws, releasing the connection.
			conn.disconnect();
		}
	}
}
