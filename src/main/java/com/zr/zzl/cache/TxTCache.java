/*
 * Lazily created singleton whose clear deletes the files in the text cache directory, printing
 * rather than throwing if one cannot be deleted.
 */
package com.zr.zzl.cache;

import java.io.IOException;

/**
 * 文本缓存(FileConstant.Path_Txt 目录)
 */
public class TxTCache {

	private static TxTCache instance;

	public static synchronized TxTCache getInstance() {
		if (instance == null)
			instance = new TxTCache();
		return instance;
	}

	public void clear() {
		try {
			LocalMemory.clearDir(LocalMemory.dir(null, FileConstant.Path_Txt));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
