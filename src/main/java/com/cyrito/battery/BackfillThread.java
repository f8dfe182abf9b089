/*
 * Fills the stats database with 200 synthetic samples on a background thread, spaced by the
 * configured sample interval and ending just before now.
 */
package com.cyrito.battery;

final class BackfillThread extends Thread { 
			
	final IntroActivity activity;

	BackfillThread(IntroActivity activity) {
		this.activity = activity;
	}
	public void run() {
		BatteryStatsDatabase db =  new BatteryStatsDatabase(activity);

		
		int numSamples = 200;
		
		db.backfill(System.currentTimeMillis(), 
				numSamples, 
				new PreferencesUtil(activity).getSampleInterval(),

				SampleBatteryData.sequence3());
		
	}
}
