/*
 * Adapts a list of BatteryStat to the graph by averaging each run of scaleFactor consecutive
 * samples into one point and stretching the timestep by the same factor.
 */
package com.cyrito.battery;

import com.cyrito.graph.GraphDataSource;

import java.util.Date;
import java.util.List;

public class BatteryStatGraphDataSource implements GraphDataSource {
	long timestep;
	List<BatteryStat> data;

	int scaleFactor = 1;
	
	public BatteryStatGraphDataSource(long timestep, List<BatteryStat> data) {
		this.timestep = timestep;
		this.data = data;
	}

	public void setTimestep(long timestep) {
		this.timestep = timestep;
	}

	public void setData(List<BatteryStat> data) {
		this.data = data;
	}


	/**
	 * Any value below 2 becomes 1, so halving 1 stays at 1.
	 */
	public void setScaleFactor(int newScaleFactor) {
		if (newScaleFactor > 1) {
			scaleFactor = newScaleFactor;			
		} else {
			scaleFactor = 1;
		}
	}
	
	public int getScaleFactor() {
		return scaleFactor;
	}
	
	public int getCount() {
		// Integer division drops trailing samples: 10 samples at scale 4 give 2 points.
		return data.size() / scaleFactor;
	}

	public double getValue(int position) {
		double val = 0;
		// For positions below getCount this is always scaleFactor. Example: 10 samples at scale 4,
		// position 1 averages samples 4 to 7.
		int count = Math.min(scaleFactor, data.size() - (scaleFactor * position));
		for (int offset = 0; offset < count; offset++) {
			val += data.get((scaleFactor * position) + offset).value;
		}
		
		// The sum is truncated and then integer-divided, so 74 and 75 average to 74.
		int result = (int) val / count;
		if (result == 99) {
			// a reported 99 is shown as a full charge
			result = 100;
		}
		return result;
	}
	public Date getDate(int position) {
		return data.get(scaleFactor * position).getDate();
	}

	public Date getStartDate() {
		// With no data the start date is the current time.
		return data.isEmpty() ?
				new Date() : data.get(0).getDate();
	}
	
	public Date getEndDate() {
		return getCount() == 0 ?
				getStartDate() : getDate(getCount() - 1);
	}
	

	public long getTimestep() {
		return timestep * scaleFactor;
	}

	public String toString() {
		return "BatteryStatGraphDataSource: count=" + getCount() + ", scale=" + getScaleFactor() + ", start=" + getStartDate() + ", timestep " + getTimestep();
	}
}
