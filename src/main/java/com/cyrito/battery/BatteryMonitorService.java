/*
 * Takes one battery sample each time the service is started and manages the repeating alarm that
 * drives sampling. schedule sets an RTC_WAKEUP repeating alarm broadcasting ALARM_ALERT_ACTION
 * every sample interval, first firing one interval after the last stored sample. On each start, as
 * from AlarmAlertReceiver after it takes a wake lock, a one-shot receiver reads the
 * battery-changed broadcast, converts the level to a percentage, stores a BatteryStat, records the
 * sample time and releases the wake lock.
 */
package com.cyrito.battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BatteryMonitorService extends Service { 

	public static final String ALARM_ALERT_ACTION = "com.cyrito.battery.ALARM_ALERT";
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        monitorBatteryState();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }    

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    /**
     * Example: with a 10 min interval and the last sample 4 min ago, the first alarm fires in 6
     * min; if the last sample is older than one interval, the delay clamps to 0 and it fires now.
     */
    static void schedule(Context context) {
        long interval = new PreferencesUtil(context).getSampleInterval();
        log("schedule: interval=" + interval);

    	// FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent, so an alarm set by a
    	// previous call stops delivering and calls do not stack.
    	PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ALARM_ALERT_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);
        
        //determine when to fire the first alert (midnight)
	      Calendar C = new GregorianCalendar();
	      C.add(Calendar.DAY_OF_YEAR, 0); //today
	      C.set(Calendar.HOUR_OF_DAY, 0);
	      C.set(Calendar.MINUTE, 0);    
	      C.set(Calendar.SECOND, 1);
	      C.set(Calendar.MILLISECOND, 0);
        
	      //schedule it...
	      AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
	      
	      //fire the first alarm one interval after the last stored sample
          long timeSinceLastWakeup = System.currentTimeMillis() - new PreferencesUtil(context).getLastSampleTime();
          long timeTillNextWakeup = Math.max(0, interval - timeSinceLastWakeup);
          am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeTillNextWakeup, interval, pi);      
    }
    
    static void unschedule(Context context) {
        log("unschedule");
        // An equal PendingIntent is rebuilt so AlarmManager.cancel matches the registered alarm;
        // the PendingIntent itself is then cancelled too.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ALARM_ALERT_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancel alarms
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    /**
     * Records the sample time that schedule uses to place the next first alarm, and releases the
     * wake lock only after the store, keeping the device awake through the write.
     */
    protected void storeBatteryStat(BatteryStat stat) {
    	BatteryStatsDatabase db = new BatteryStatsDatabase(this);
    	db.store(stat);
    	new PreferencesUtil(this).setLastSampleTime(new Date().getTime());
		BatteryServiceWakeLock.release();
    }
    
    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering returns the current battery intent and the
     * receiver is delivered it; a null return means no battery state has been broadcast.
     */
    protected void monitorBatteryState() {
    	
		BroadcastReceiver battReceiver = new BroadcastReceiver() { 
			boolean alreadyRun = false;
	        public void onReceive(Context context, Intent intent) {
	        	
	        	// Unregistering happens inside the first call, so the flag keeps any delivery
	        	// already queued from storing a second sample.
	        	if (!alreadyRun) {//make sure we only handle the battery state change event once.
	        		alreadyRun = true;
		            StringBuilder sb = new StringBuilder();
	
		            context.unregisterReceiver(this);
		            
		            int rawlevel = intent.getIntExtra("level", -1);
		            int scale = intent.getIntExtra("scale", -1);
		            int status = intent.getIntExtra("status", -1);
		            int health = intent.getIntExtra("health", -1);
		            int level = -1;

		            // Converts to a percentage: raw 150 at scale 200 gives 75; a missing level or
		            // non-positive scale leaves -1.
		            if (rawlevel >= 0 && scale > 0) {
		                level = (rawlevel * 100) / scale;
		            }
		            
		            sb.append("The phone");
		            
		            // Overheating takes precedence over charging status; within a status, the
		            // thresholds 33 and 84 pick the wording.
		            switch (health) {
	                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
	                    sb.append("'s battery feels very hot!");
	                    break;
	
	                default:
	                    switch (status) {
	
	                    case BatteryManager.BATTERY_STATUS_CHARGING:
	                        sb.append("'s battery");
	                        if (level <= 33) {
	                            sb.append(" is charging, and really ought to remain that way for the time being.");
	                        } else if (level <= 84) {
	                            sb.append(" charges merrily.");
	                        } else {
	                            sb.append(" will soon be fully charged.");
	                        }
	                        break;
	
	                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
	                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
	                        if (level == 0) {
	                            sb.append(" needs charging right away.");
	                        } else if (level > 0 && level <= 33) {
	                            sb.append(" is about ready to be recharged.");
	                        } else {
	                            sb.append("'s battery discharges merrily.");
	                        }
	                        break;
	
	                    case BatteryManager.BATTERY_STATUS_FULL:
	                        sb.append(" is fully charged up and ready to go on an adventure of some sort.");
	                        break;
	
	                    default:
	                        sb.append("'s battery is indescribable!");
	                        break;
	
	                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
	                        sb.append(" has no battery.");
	                        break;
	                    }
		            }
		            
		            // The timestamp is when the broadcast is handled, not when the alarm fired.
		            storeBatteryStat(new BatteryStat(new Date(), level));
	        	}
	        }
	    };
	    IntentFilter battFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    Intent regIntent = registerReceiver(battReceiver, battFilter);
        if (regIntent == null) {
        	Log.i(getClass().toString(), "monitorBatteryState: regIntent in null!  --------------------------------");
        }
    }
	    
    protected static void log(String msg) {
    	Log.i(BatteryMonitorService.class.toString(), msg);
    }
}
