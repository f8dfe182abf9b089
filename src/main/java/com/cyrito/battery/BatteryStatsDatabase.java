/*
 * Keeps timestamped integer battery readings in one SQLite table and serves them back in ascending
 * date order, as the full set, the newest N rows, or those inside a recent time window. Every
 * public method opens its own database handle and closes it before returning. The protected
 * overloads take an already open handle and leave closing to the caller, so several steps can
 * share one connection. That is how removeOldEntries counts rows, finds the cutoff with last and
 * deletes in one session, and how backfill inserts a whole series inside one transaction.
 */
package com.cyrito.battery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dates are stored as epoch milliseconds and values as plain integers; the _id column is not read
 * back into BatteryStat.
 */
public class BatteryStatsDatabase extends SQLiteOpenHelper {
	
	public static final String TAG = BatteryStatsDatabase.class.toString();
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "stats";
	public static final String TABLE_STATS = "stats";
	public static final String FIELD_STATS_DATE = "date";
	public static final String FIELD_STATS_VALUE = "value";
	public static final int MAX_ENTRIES = 2100;
	
	public BatteryStatsDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE " + TABLE_STATS + 
				" (_id INTEGER PRIMARY KEY, " + 
				FIELD_STATS_DATE + " INTEGER, " +
				FIELD_STATS_VALUE + " INTEGER)");
	}

	/**
	 * The schema is left as is on a version change; only the transition is logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade: from " + oldVersion + " to " + newVersion);
	}

	public void store(BatteryStat stat) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			store(db, stat);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Does not close db; the caller owns the handle.
	 */
	protected void store(SQLiteDatabase db, ContentValues statValues) {
		db.insert(TABLE_STATS, null, statValues);
	}
	
	protected void store(SQLiteDatabase db, BatteryStat stat) {
		store(db, stat.getValues());
	}	
	
	public void removeOldEntries () {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// trim back to the newest MAX_ENTRIES once the table grows 10% past the limit
			if (count(db) > MAX_ENTRIES + MAX_ENTRIES / 10) {
				// The oldest of the newest 2100 rows sets the cutoff; rows sharing that exact date
				// are kept, so slightly more than MAX_ENTRIES can remain.
				Date splitDate = last(db, MAX_ENTRIES).get(0).getDate();

				int removedRows = db.delete(TABLE_STATS, 
						FIELD_STATS_DATE + " < ?", 
						new String[] { splitDate.getTime()+ "" });
				
				Log.d(TAG, "store: removed " + removedRows + " old entries");
			}
		} finally {
			db.close();
		}
		
	}
	
	public int writeStatsToCsvFile(long interval)
	    throws IOException {

		getReadableDatabase();
		
		// The interval counts back from the current time in milliseconds.
		List<BatteryStat> stats = listStatsInLast(interval);
	    
		log("writeStatsToCsvFile: writing " + stats.size() + " samples");
		
		// Returns 0 with no file created when nothing falls in the window.
		if (stats.isEmpty()) return 0;
		
		StringBuffer sb = new StringBuffer();
		
		SimpleDateFormat delimDateFormat = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
		
		sb.append("sample_date, sample_date_in_seconds, battery_level\n");
		
		for (BatteryStat stat : stats) 
			sb.append(delimDateFormat.format(stat.getDate()) + "," + stat.date()/1000 + "," + stat.value + "\n");
		
		SimpleDateFormat fileDateFormat = new SimpleDateFormat("MMMdd-HHmmss");
		
		// Rows arrive in ascending date order, so the first and last rows give the span used in
		// the file name.
		String start = fileDateFormat.format(new Date(stats.get(0).date()));
		String end = fileDateFormat.format(new Date(stats.get(stats.size() - 1).date()));
		String filename = "/sdcard/" + "battery_graph_" + start + "_to_" + end + ".csv";

		try (FileOutputStream fout = new FileOutputStream(new File(filename))) {
			fout.write(sb.toString().getBytes());
		} catch (IOException exn) {
			log("failed to write battery stats to " + filename, exn);
	        // Logs and rethrows, so the caller still sees the failure.
	        throw exn;
		}
	    
		return stats.size();
	}
	
	
	public void backfill(long startDate, int num,  long interval, List<Integer> samples) {

		SQLiteDatabase db = getWritableDatabase();
		// Wrapping the inserts in one transaction commits the whole series or nothing.
		db.beginTransaction();
		try {
			for (int i = 0; i < num; i++) {
				
			
				// The series ends one interval before startDate. For example, with num 200 and
				// interval 300000 ms, the first sample sits 60,000,000 ms earlier and the last
				// sits at startDate minus 300000.
				long statTime = 
					startDate - (interval * num) + (i * interval);
				// Values cycle through samples when num exceeds its size; an empty list makes the
				// modulo throw ArithmeticException.
				int statValue = samples.get(i % samples.size());

				store(db, BatteryStat.getValues(statTime, statValue));

			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	
	public List<BatteryStat> getAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		List<BatteryStat> stats = new ArrayList<BatteryStat>();
		
		Cursor c =
			db.query(TABLE_STATS, null, null, null, null, null, FIELD_STATS_DATE + " ASC");
		
		c.getColumnIndexOrThrow("_id");
		int COL_DATE = c.getColumnIndexOrThrow(FIELD_STATS_DATE);
		int COL_VALUE = c.getColumnIndexOrThrow(FIELD_STATS_VALUE);
		
		while (c.moveToNext()) {
			BatteryStat stat = new BatteryStat(new Date(c.getLong(COL_DATE)), c.getInt(COL_VALUE));
			stats.add(stat);
		}
		
		c.close();
		db.close();
		
		return stats;
	}
	
	public int count() {
		SQLiteDatabase db = this.getReadableDatabase();
		int total = count(db);
		db.close();
		return total;
	}
	
	protected int count(SQLiteDatabase db) {
		// count(*) always yields exactly one row, so reading column 0 after one moveToNext is
		// sufficient.
		Cursor c = db.rawQuery("select count(*) from " + TABLE_STATS, null);
		c.moveToNext();
		int total = c.getInt(0);
		c.close();

		return total;
	}
	
	
	public List<BatteryStat> last(int num) {
		SQLiteDatabase db = this.getReadableDatabase();

		List<BatteryStat> stats = last (db, num);
		db.close();
		return stats;
		
		
	}
	protected List<BatteryStat> last(SQLiteDatabase db, int num) {
		
		List<BatteryStat> stats = new ArrayList<BatteryStat>();
		
		int totalRows = count(db);
		
		// The offset skips the oldest totalRows minus num rows, and the row limit of totalRows
		// minus 1 is never the binding cap when num is at least 1. For example, 2311 rows with num
		// 2100 skips 211 rows and returns 2100.
		String limitClause = 
			" LIMIT " 
			+ ((totalRows - num)) 
			+ ", " 
			+ (totalRows - 1);
		
		Cursor c =
			db.rawQuery("select * from " + TABLE_STATS 
					+ " order by date ASC " + limitClause, null);
		
		c.getColumnIndexOrThrow("_id");
		int COL_DATE = c.getColumnIndexOrThrow(FIELD_STATS_DATE);
		int COL_VALUE = c.getColumnIndexOrThrow(FIELD_STATS_VALUE);
		
		while (c.moveToNext()) {
			BatteryStat stat = new BatteryStat(new Date(c.getLong(COL_DATE)), c.getInt(COL_VALUE));
			stats.add(stat);
		}
		c.close();
		
		return stats;		
	}
	
	
	protected List<BatteryStat> listStatsInLast(
			long interval) {
		SQLiteDatabase db = this.getReadableDatabase();

		List<BatteryStat> stats = listStatsInLast(db, interval);
		
		db.close();
		
		return stats;
	}	
	
	protected List<BatteryStat> listStatsInLast(
			SQLiteDatabase db, long interval) {

		List<BatteryStat> stats = new ArrayList<BatteryStat>();
		count(db);
		
		// Rows with dates on or after now minus interval are included, returned in ascending
		// order.
		long startTime = System.currentTimeMillis() - interval;
		
		Cursor c =
			db.rawQuery("select * from " + TABLE_STATS 
					+ " where " + FIELD_STATS_DATE + " >= " + startTime 
					+ " order by date ASC", null);
			
		c.getColumnIndexOrThrow("_id");
		int COL_DATE = c.getColumnIndexOrThrow(FIELD_STATS_DATE);
		int COL_VALUE = c.getColumnIndexOrThrow(FIELD_STATS_VALUE);
		
		while (c.moveToNext()) {
			BatteryStat stat = new BatteryStat(new Date(c.getLong(COL_DATE)), c.getInt(COL_VALUE));
			stats.add(stat);
		}
		c.close();
		
		return stats;
	}
	
	public void removeAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// A where clause of "1" matches every row, so all rows are deleted and their number is
		// returned.
		int rowsDeleted = db.delete(TABLE_STATS, "1", null);
		
		Log.i(TAG, "removeAll: removed " + rowsDeleted + " stats");
		db.close();		
	}

	protected void log(String msg) {
		Log.i(getClass().toString(), msg);
	}
	protected void log(String msg, Exception ex) {
		Log.i(getClass().toString(), msg, ex);
	}
}
