/*
 * Lazily creates one process-wide fixed pool of three daemon threads and hands runnables to it;
 * any tasks beyond three wait in the pool's queue. Being daemons, the threads do not keep the JVM
 * alive.
 */
package com.zr.io;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;

/**
 * 共享的HTTP工作线程池(单例), ImageCache.loadImg 的下载在这里执行
 */
public class HttpThreadManager {

	private static HttpThreadManager instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http-worker");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized HttpThreadManager sharedManager(Context ctx) {
		if (instance == null)
			instance = new HttpThreadManager();
		return instance;
	}

	public void execute(Runnable r) {
		pool.execute(r);
	}
}
