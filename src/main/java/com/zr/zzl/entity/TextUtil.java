package com.zr.zzl.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情文本: "[名称]" 显示为表情图 (每个表情为带首字的彩色圆)
 */
public class TextUtil {
	/**
	 * Matches a bracketed run with no brackets inside; group 1 is the name. In "hi [微笑]!" the
	 * match spans indexes 3 to 7 and group 1 is 微笑.
	 */
	private static final Pattern FACE = Pattern.compile("\\[([^\\[\\]]+)\\]");
	/**
	 * One lazily drawn bitmap per face index, shared by all callers.
	 */
	private static final Bitmap[] cache = new Bitmap[Face.faceNames.length];

	/** 单个 "[名称]" 转为表情 */
	public static CharSequence formatImage(String token, Context ctx) {
		return formatContent(token, ctx);
	}

	/** 把文本中所有 "[名称]" 替换为表情图 */
	public static CharSequence formatContent(String text, Context ctx) {
		if (text == null)
			return "";
		SpannableString s = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int i = Face.indexOf(m.group(1));
			// Unknown names such as "[abc]" stay as plain text.
			if (i >= 0)
				s.setSpan(new ImageSpan(ctx, face(ctx, i)), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * Synchronized so two threads cannot both draw the same missing bitmap; the size comes from
	 * the first caller's density and is reused afterwards.
	 */
	private static synchronized Bitmap face(Context ctx, int i) {
		if (cache[i] == null) {
			// 22 dp rounded to pixels; at density 1.5, 22 × 1.5 + 0.5 = 33.5 gives 33 px.
			int n = (int) (22 * ctx.getResources().getDisplayMetrics().density + 0.5f);
			Bitmap b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Hues are spread evenly round the colour wheel; with 16 faces, index 4 gets hue 90.
			p.setColor(Color.HSVToColor(new float[]{i * 360f / cache.length, 0.6f, 0.95f}));
			c.drawCircle(n / 2f, n / 2f, n / 2f, p);
			p.setColor(Color.WHITE);
			p.setTextSize(n * 0.55f);
			p.setTextAlign(Paint.Align.CENTER);
			// The first character of the name is drawn centred, with its baseline at 70% of the
			// height.
			c.drawText(Face.faceNames[i].substring(0, 1), n / 2f, n * 0.7f, p);
			cache[i] = b;
		}
		return cache[i];
	}

	/** JSON取字符串; 不存在或为null时返回null */
	static String str(JSONObject o, String key) throws JSONException {
		// isNull is true for a missing key or a JSON null; any other value goes through getString,
		// which turns numbers into text.
		return o.isNull(key) ? null : o.getString(key);
	}
}
