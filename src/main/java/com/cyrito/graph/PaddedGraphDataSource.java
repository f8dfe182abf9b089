/*
 * Wraps a source with pad empty positions before the data and pad - 1 after it. Those positions
 * return -1 and dates that continue one step apart outside the real range.
 */
package com.cyrito.graph;

import java.util.Date;

public class PaddedGraphDataSource implements GraphDataSource {
	GraphDataSource ds;

	public GraphDataSource getDataSource() {
		return ds ;
	}
	public int pad;

	public PaddedGraphDataSource(GraphDataSource ds, int pad) {
		this.ds = ds;
		this.pad = pad;
	}

	public int getCount() {
		// For example, 100 real points with pad 20 give 139 positions: 20 before the data and 19
		// after it.
		return ds.getCount() + pad * 2 - 1;
	}

	public int getRealCount() {
		return ds.getCount();
	}

	public double getValue(int position) {
		double val = -1;
		if(position >= pad && position < getRealCount()+pad) {
			val = ds.getValue(position - pad);
		}
		return val ;
	}

	/**
	 * For example, position 18 with pad 20 is two steps before the real start.
	 */
	public Date getDate(int position) {
		if (position < pad) {
			return new Date(ds.getStartDate().getTime() - getTimestep()
					* ((pad - position)));
		}
		if (position >= getRealCount() + pad) {
			return new Date(ds.getEndDate().getTime() + ((position - getRealCount()-pad) + 1) * getTimestep());
		}
		return ds.getDate(position - pad);
	}

	public Date getStartDate() {
		return new Date(ds.getStartDate().getTime() - (pad * ds.getTimestep()));
	}

	public Date getEndDate() {
		return new Date(ds.getEndDate().getTime() + ((pad-1) * ds.getTimestep()));
	}

	public long getTimestep() {
		return ds.getTimestep();
	}
	
	@Override
	public String toString() {
		return "Padded:"+ds.toString();
	}
}
