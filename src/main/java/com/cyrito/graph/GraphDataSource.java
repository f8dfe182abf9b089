/*
 * Indexed time series of values with dates at a fixed time step.
 */
package com.cyrito.graph;

import java.util.Date;

public interface GraphDataSource {
	int getCount();

	double getValue(int position);

	Date getDate(int position);

	Date getStartDate();

	Date getEndDate();

	long getTimestep();
}
