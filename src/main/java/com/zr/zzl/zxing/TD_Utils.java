/*
 * Encodes text as a 300×300 QR code using UTF-8, then copies the bit matrix pixel by pixel into an
 * ARGB bitmap; any failure returns null.
 */
package com.zr.zzl.zxing;

import java.util.Hashtable;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码工具
 */
public class TD_Utils {

	private static final int SIZE = 300;

	/** 把文本编码为二维码图片(UTF-8), 失败返回 null */
	public static Bitmap createImage(String text) {
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
			int w = m.getWidth(), h = m.getHeight();
			// Row-major buffer: pixel (x, y) sits at y*w+x, set modules opaque black and the rest
			// opaque white.
			int[] px = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					px[y * w + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
			return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}
}
