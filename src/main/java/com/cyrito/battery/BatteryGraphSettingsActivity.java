/*
 * Builds its screen from R.xml.preferences; the preference framework stores each change as it is
 * made, so the graph sees it on return.
 */
package com.cyrito.battery;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that the graph reads back through PreferencesUtil.
 */
public class BatteryGraphSettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
