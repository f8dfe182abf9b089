/*
 * Holds one battery sample as an epoch-millisecond timestamp and a charge percentage, convertible
 * to ContentValues keyed by BatteryStatsDatabase's date and value columns.
 */
package com.cyrito.battery;

import android.content.ContentValues;

import java.util.Date;

public class BatteryStat {
    private long id = -1;
    private long date;
    public int value;

    private Date dateDate;
    
    public BatteryStat(long date, int value) {
    	this.date = date;
    	this.value = value;
    }
    
    public BatteryStat(Date date, int value) {
    	this.date = date.getTime();
    	this.value = value;
    }
    
    public long date() {
    	return date; 
    }
    
    /**
     * The Date is created on the first call and the same instance is returned afterwards.
     */
    public Date getDate() {
    	if (dateDate == null) { 
    		dateDate = new Date(date);
    	}
    	return dateDate;
    }

    public static ContentValues getValues(long _date, int _value) {
      ContentValues values = new ContentValues();
      values.put(BatteryStatsDatabase.FIELD_STATS_DATE, _date);
      values.put(BatteryStatsDatabase.FIELD_STATS_VALUE, _value);
      return values;
    }
    
	public ContentValues getValues() {
		return getValues(date, value);
	}

    public String toString() {
    	// Produces millis=value, for example 1000=75.
    	return "" + date + "=" + value;
    }
}
