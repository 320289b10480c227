/*
 * Loads bitmaps by URL through three tiers: an 8 MB LRU memory cache, files in the image directory
 * named from the URL's hash and length, and an HTTP download on the shared pool. loadImg records
 * the URL each ImageView last asked for in a weak map. show posts to the handler, or else the main
 * looper, and skips the update if the view has since been asked for another URL. Downloaded bytes
 * are written to disk as received, while setImgKey2 stores PNGs under a caller-chosen key.
 */
package com.zr.zzl.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zr.connection.Utility;
import com.zr.io.HttpThreadManager;

/**
 * 图片缓存: 内存(LRU) + 磁盘(FileConstant.savePath + Path_Img, 文件名为URL的hash), 异步下载
 */
public class ImageCache {

	private static ImageCache instance;
	private Handler handler;
	/**
	 * The limit is in bytes because sizeOf returns each bitmap's byte count.
	 */
	private final LruCache<String, Bitmap> mem = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		protected int sizeOf(String k, Bitmap b) {
			return b.getByteCount();
		}
	};
	/** 每个View最后请求的URL, 复用的列表项只显示最新的图片 */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public static synchronized ImageCache getInstance() {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	private static String fileName(String url) {
		// Hash plus length lowers the chance of collisions; e.g. a 20-character URL with hash
		// 0x1a2b gives "1a2b_20". Negative hashes print as eight hex digits.
		return Integer.toHexString(url.hashCode()) + "_" + url.length();
	}

	/** 只取缓存(内存, 然后磁盘), 不联网; 没有返回 null */
	public Bitmap getUnSyncImgCach(Context c, String url) throws MalformedURLException, IOException {
		if (url == null)
			return null;
		Bitmap b = mem.get(url);
		if (b == null) {
			b = readFile(c, fileName(url));
			if (b != null)
				mem.put(url, b);
		}
		return b;
	}

	public Bitmap getUnSyncImgCachFromDisk(Context c, String fileName) throws MalformedURLException, IOException {
		// Here the memory key is the file name, which matches entries stored via setImgKey2, not
		// URL-keyed entries.
		Bitmap b = mem.get(fileName);
		return b != null ? b : readFile(c, fileName);
	}

	private Bitmap readFile(Context c, String name) {
		File d = LocalMemory.dir(c, FileConstant.Path_Img);
		File f = d == null ? null : new File(d, name);
		return f != null && f.isFile() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	/** 按key存入内存和磁盘(PNG) */
	public void setImgKey2(String key, Bitmap bm) {
		mem.put(key, bm);
		writeFile(key, bm);
	}

	private void writeFile(String name, Bitmap bm) {
		// With a null Context, LocalMemory.dir uses PlatformApp.getInstance() when savePath is
		// unset.
		File d = LocalMemory.dir(null, FileConstant.Path_Img);
		if (d == null)
			return;
		try {
			OutputStream out = new FileOutputStream(new File(d, name));
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步加载图片并显示到view(通过setHandler的handler); view为null时只缓存; 失败时显示defaultRes(非null时)
	 */
	public void loadImg(final String url, final ImageView view, final Integer defaultRes) {
		// Recorded before any early return so that a later show for an older URL on this view is
		// discarded.
		if (view != null)
			synchronized (pending) {
				pending.put(view, url);
			}
		// A null or empty URL shows the default image, if any, without touching the caches.
		if (url == null || url.length() == 0) {
			show(view, url, null, defaultRes);
			return;
		}
		Bitmap b = mem.get(url);
		if (b != null) {
			show(view, url, b, defaultRes);
			return;
		}
		// The disk read and download run on a pool thread; the memory lookup above stays on the
		// caller's thread.
		HttpThreadManager.sharedManager(null).execute(new Runnable() {
			public void run() {
				// Disk comes first, so a download happens only when no file exists for this URL.
				Bitmap bm = readFile(null, fileName(url));
				if (bm == null)
					bm = download(url);
				if (bm != null)
					mem.put(url, bm);
				show(view, url, bm, defaultRes);
			}
		});
	}

	private Bitmap download(String url) {
		try {
			byte[] data = Utility.http(url, "GET", null, null);
			// decodeByteArray returns null for bytes that are not an image; nothing is then
			// written to disk and null is returned.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			File d = LocalMemory.dir(null, FileConstant.Path_Img);
			if (bm != null && d != null) {
				OutputStream out = new FileOutputStream(new File(d, fileName(url)));
				out.write(data);
				out.close();
			}
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	private void show(final ImageView view, final String url, final Bitmap bm, final Integer defaultRes) {
		// Nothing to do without a view, or with neither a bitmap nor a fallback resource.
		if (view == null || (bm == null && defaultRes == null))
			return;
		// Without setHandler, updates are posted to the main thread.
		Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				synchronized (pending) {
					String last = pending.get(view);
					// Checked on the handler thread, so a view reused for another URL while this
					// load ran keeps the newer image.
					if (last != null && !last.equals(url))
						return; // view已用于别的URL
				}
				if (bm != null)
					view.setImageBitmap(bm);
				else
					view.setImageResource(defaultRes);
			}
		});
	}

	/** 清空内存缓存 */
	public void clear() {
		mem.evictAll();
	}
}
