/*
 * Sleeps the calling thread; an interrupt ends it early and the interrupt flag is set again.
 */
package com.zr.zzl.tools;

public class SystemAPI {

	/** Thread.sleep, 中断时直接返回 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
