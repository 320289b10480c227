package com.zr.zzl.tools;

import java.io.File;
import java.io.IOException;

public class FileTools {

	/** 删除文件, path 可以是 "file://..." 形式; 文件不存在返回 false, 删除失败抛 IOException */
	public static boolean deleteFile(String path) throws IOException {
		if (path == null)
			return false;
		if (path.startsWith("file://"))
			path = path.substring(7);
		File f = new File(path);
		if (!f.exists())
			return false;
		if (!f.delete())
			throw new IOException("cannot delete " + path);
		return true;
	}
}
