/*
 * Chooses and creates the app's storage root and exposes its subdirectories to the caches.
 * initStoreData picks the external files directory plus the app name, falls back to internal files
 * if that cannot be created, creates the image and text subdirectories, and publishes the root in
 * FileConstant.savePath. dir, clearDir and saveBitmap resolve paths from it, using the cache
 * directory until it is set.
 */
package com.zr.zzl.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;

import com.zr.zzl.cus.PlatformApp;

/**
 * 本地存储目录: FileConstant.savePath(应用的外部文件目录/<appname>, 不可用时用内部文件目录)
 */
public class LocalMemory {

	private static LocalMemory instance;

	public static synchronized LocalMemory getInstance() {
		if (instance == null)
			instance = new LocalMemory();
		return instance;
	}

	public void initStoreData(Context c, int appNameRes) {
		String name = c.getString(appNameRes);
		File base = null;
		try {
			// getExternalFilesDir returns null when external storage is unavailable; a thrown
			// runtime exception is treated the same way.
			base = c.getExternalFilesDir(null);
		} catch (RuntimeException e) {
		}
		File dir = base == null ? null : new File(base, name);
		// The external directory is kept if it already exists or mkdirs creates it; otherwise the
		// internal files directory is used.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
			dir = new File(c.getFilesDir(), name);
		new File(dir, FileConstant.Path_Img).mkdirs();
		new File(dir, FileConstant.Path_Txt).mkdirs();
		FileConstant.savePath = dir.getAbsolutePath();
	}

	/** 子目录(如 FileConstant.Path_Img); savePath 未设置时用缓存目录 */
	static File dir(Context c, String sub) {
		File base;
		if (FileConstant.savePath != null && FileConstant.savePath.length() > 0)
			base = new File(FileConstant.savePath);
		else {
			// Before initStoreData runs, files go under the cache directory, so they are not found
			// under the later save path.
			if (c == null)
				c = PlatformApp.getInstance();
			if (c == null)
				return null;
			base = c.getCacheDir();
		}
		File d = new File(base, sub);
		d.mkdirs();
		return d;
	}

	/** 删除缓存的图片和文本文件 */
	public void clearFiles() throws IOException {
		clearDir(dir(null, FileConstant.Path_Img));
		clearDir(dir(null, FileConstant.Path_Txt));
	}

	static void clearDir(File d) throws IOException {
		// listFiles returns null for a missing directory. Only plain files are deleted and
		// subdirectories are left; the first failed delete stops the rest with an IOException.
		File[] fs = d == null ? null : d.listFiles();
		if (fs != null)
			for (File f : fs)
				if (f.isFile() && !f.delete())
					throw new IOException("cannot delete " + f);
	}

	/** 保存图片(JPEG)到存储目录, 返回路径; 失败返回 null */
	public String saveBitmap(Bitmap bm, String fileName) {
		// An empty sub name puts the file directly in the storage root.
		File d = dir(null, "");
		if (d == null || bm == null)
			return null;
		File f = new File(d, fileName);
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return f.getAbsolutePath();
	}
}
