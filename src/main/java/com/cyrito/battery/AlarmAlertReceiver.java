/*
 * Wakes the device for each received alarm broadcast: it acquires a wake lock, then starts
 * BatteryMonitorService so one battery sample can be taken.
 */
package com.cyrito.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmAlertReceiver extends BroadcastReceiver {
    private static final int STALE_WINDOW = 30 * 60;
    
    public void onReceive(Context context, Intent intent) {
        BatteryServiceWakeLock.acquire(context); 
        Intent fireAlarm = new Intent(context, BatteryMonitorService.class);
        context.startService(fireAlarm);
    }           
}
