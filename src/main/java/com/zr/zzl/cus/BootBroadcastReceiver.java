/*
 * Starts MsgService each time this receiver gets a broadcast; the incoming intent and its action
 * are never checked.
 */
package com.zr.zzl.cus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		 
	             Intent service = new Intent(context, MsgService.class); 
	
	             context.startService(service);
	
	}
}
