/*
 * Callback for an item click, given the clicked item's position.
 */
package com.zr.zzl.cus;

public interface PullOnItemClickListener {
	
	public void onPullItemClick(int position);
	
}
