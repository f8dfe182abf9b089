/*
 * Wraps the default shared preferences, with keys taken from string resources, and adds typed
 * getters and setters with defaults for sample interval, auto-start, last sample time and view
 * interval. Each update commits synchronously and returns whether the write succeeded.
 */
package com.cyrito.battery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyrito.util.TimeUtil;

/**
 * Reads and writes the app's preferences.
 * Long values are stored as strings.
 */

public class PreferencesUtil {
	
	public static final long DEFAULT_SAMPLE_INTERVAL = TimeUtil.minutes(5);
	public static final long DEFAULT_VIEW_INTERVAL = TimeUtil.days(1);
	
	SharedPreferences preferences;
	Context context;
	
	public PreferencesUtil(Context context) {
		this.context = context;
		preferences = 
			PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public long getSampleInterval() {
		
		long interval =
			getLong(R.string.pref_sample_interval, DEFAULT_SAMPLE_INTERVAL);
		
		// Values below 5000 ms are raised to 5000, so sampling is never more frequent than every 5
		// seconds.
		if (interval < 5000) {
			Log.i("PreferenceUtil", "getSampleInterval: WARNING interval (" + interval + ") is too small");
			interval = 5000;
		}
		return interval;
	}

	public boolean getShouldAutoStart() {
		return getBoolean(R.string.pref_auto_restart, true);
	}
	
	public void setShouldAutoStart(boolean value) {
		update(R.string.pref_auto_restart, value);
	}
	
	public long getLastSampleTime() {
		// The default of 1 stands for a sample time when none has been recorded yet.
		return getLong(R.string.last_sample_time, 1);
	}
	
	public void setLastSampleTime(long value) {
		update(R.string.last_sample_time, value);
	}	
	
	public long getViewDateInterval() {
		return getLong(R.string.pref_view_interval, DEFAULT_VIEW_INTERVAL);
	}

	public void setViewDateInterval(long value) {
		update(R.string.pref_view_interval, value);
	}
	
	public boolean update(int pref, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		// Stored through putString, so getLong must read it back with getString.
		editor.putString(context.getString(pref), value + "");
		return editor.commit();
	}
	
	public boolean update(int pref, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(context.getString(pref), value);
		return editor.commit();
	}
	
	protected long getLong(int id, long defaultValue) {
		// The default is turned into a string so one parse path covers both cases. A stored value
		// that is not numeric makes parseLong throw NumberFormatException.
		String r= preferences.getString(context.getString(id), defaultValue+"");
		return Long.parseLong(r);
	}
	
	protected boolean getBoolean(int id, boolean defaultValue) {
		return preferences.getBoolean(context.getString(id), defaultValue);
	}
}
