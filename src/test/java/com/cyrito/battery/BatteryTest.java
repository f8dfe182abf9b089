package com.cyrito.battery;

import android.test.AndroidTestCase;

/**
 * Smoke tests. testFoo only checks that the injected context exposes an application context.
 */
public class BatteryTest extends AndroidTestCase {
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	public void testPreconditions() {

	}
	
	public void testSimpleCreate() {		
		
		assertEquals(true, true);
	}
	
	/**
	 * Verify that the app is running with an application context.
	 */
	public void testFoo() {
		assertNotNull(mContext.getApplicationContext());
	}
}
