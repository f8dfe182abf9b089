/*
 * Shows a one-time intro screen with an accept button. Once accepted, the flag is saved, the
 * database is seeded with demo samples if it is empty, and the graph screen opens. Later launches
 * see the saved flag and go straight to the graph, so the intro is skipped. In both paths finish()
 * removes this activity from the back stack.
 */
package com.cyrito.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class IntroActivity extends Activity {
	
	public boolean licenseAccepted() {
		return new PreferencesUtil(this).getBoolean(R.string.license_accepted, false);
	}
	public boolean setLicenseAccepted() {
		return new PreferencesUtil(this).update(R.string.license_accepted, true);
	}
	
	private void gotoGraph() {
        startActivity(new Intent(this, BatteryGraphActivity.class));
        finish();        
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		
		
		// The layout is still set first, but an accepted license leaves the screen at once.
		if (licenseAccepted()) {
			log("licenseAccepted");
			gotoGraph();
			
		} else {

			((TextView) findViewById(R.id.empty)).setText(
					"Battery Graph\n" +
					"displays an interactive graph of \n" +
					"your battery's charge over time. \n" +
					"\n" +

					"Battery data is collected every 5 minutes. \n" +
					"\n" + 
					"Initially the graph contains demo data.\n" +
					"This data can be removed by selecting \n" + 
					"the 'Clear Data' menu item.\n" +
					"\n\n\n\n" +
					
					"Please email me with bugs reports. \n\n\n" +
					"Enjoy!\n" +
					"-m"
			);
			
			Button accept_button = (Button) findViewById(R.id.accept_button);
			accept_button.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The flag is saved before seeding, so a crash during backfill does not bring
					// the intro back.
					setLicenseAccepted();
					backfill();
					
					gotoGraph();
				}
			});
			
		}
	}
	
	void backfill() {
		
		log("BACKFILL");
		BatteryStatsDatabase db =  new BatteryStatsDatabase(this);
		
		// Seeding only into an empty table keeps demo data from being added on top of real or
		// earlier samples.
		if (db.count() <= 0) {
			
			
			// 100 samples at the default 5-minute interval span about 8 hours 20 minutes of
			// history.
			int numSamples = 100;
			
			db.backfill(System.currentTimeMillis(), 
					numSamples, 
					new PreferencesUtil(this).getSampleInterval(),

					SampleBatteryData.sequence3());
		}
	}
	
	protected void log(String msg) {
		Log.i(getClass().toString(), msg);
	}
	
}
