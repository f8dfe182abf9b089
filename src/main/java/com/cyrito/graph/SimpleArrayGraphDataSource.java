package com.cyrito.graph;

import java.util.Date;

/**
 * Keeps the caller's array itself. scaleFactor merges consecutive raw values into one point.
 */
public class SimpleArrayGraphDataSource implements GraphDataSource {
	double data[];
	Date startDate;
	long timestep;
	int scaleFactor = 1;

	public SimpleArrayGraphDataSource(Date startDate, long timestep, double[] data) {
		this.startDate = startDate;
		this.timestep = timestep; 
		this.data = data;
	}
	
	/**
	 * Changes the scale of data points. 
	 * scale 1 would not scale the data (x * 1) == x. 
	 * Scale 2 would consolidate 2 data points into a new data point ((x+y)/2)
	 * Ie: data of 15s interval with scale of 2 would report data at 30s interval.
	 */
	public void setScaleFactor(int newScaleFactor) {
		if(newScaleFactor>1) {
			this.scaleFactor = newScaleFactor;
		} else {
			this.scaleFactor=1;
		}
	}
	
	public int getScaleFactor() {
		return this.scaleFactor;
	}
	
	public int getCount() {
		// Leftover values that don't fill a whole group are dropped: 10 values at scale 3 give 3
		// points.
		return data.length / scaleFactor;
	}

	/**
	 * The mean of one group. Example: scale 2, position 3 averages data[6] and data[7].
	 */
	public double getValue(int position) {
		double val = 0.0;
		for(int i=0; i<Math.min(scaleFactor, data.length-scaleFactor*position);i++) {
			val += data[scaleFactor * position + i];
		}
		return val / Math.min(scaleFactor, data.length-scaleFactor*position);
	}

	public Date getDate(int position) {
		return new Date(getStartDate().getTime() + position * getTimestep());
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return getCount() == 0 ? startDate : getDate(getCount() - 1);
	}

	public long getTimestep() {
		// Example: 15000 ms raw at scale 2 gives 30000.
		return timestep * scaleFactor;
	}

	/**
	 * Copies the whole array on every call.
	 */
	public void addValue(double newValue) {
		double newData[] = new double[data.length + 1];
		System.arraycopy(data, 0, newData, 0, data.length);
		newData[data.length] = newValue;
		data = newData;
	}
	
	@Override
	public String toString() {
		return "SimpleArrayGraphDataSource: count="+getCount() + ", scale="+getScaleFactor();
	}
}
