/*
 * Runs when a boot broadcast is received and reschedules the battery monitor service, unless the
 * auto-start preference has been turned off; that preference defaults to true when unset.
 */
package com.cyrito.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		PreferencesUtil prefsUtil = new PreferencesUtil(context);
		
		if (prefsUtil.getShouldAutoStart()) {
			Log.i("BootCompletedReceiver", "received intent: "+ intent);
			BatteryMonitorService.schedule(context);
		} else {
			Log.i("BootCompletedReceiver", "received intent: "+ intent  
					+ " but not starting because auto_restart is false");
		}
	}

}
