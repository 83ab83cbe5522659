/*
 * Orders results ascending by per-track seconds total plus disc length difference, e.g. 1.2 + 3 =
 * 4.2 ranks before 0.5 + 5 = 5.5.
 */
package com.ixrovel.offlinefreedb.comparator;

import com.ixrovel.offlinefreedb.ResultFromIndex;

import java.util.Comparator;

public class TotalDevianceComparator implements Comparator<ResultFromIndex> {

	@Override
	public int compare(ResultFromIndex o1, ResultFromIndex o2) {
		return Double.compare( o1.getDeviance().getTracksTotal() + o1.getDeviance().getDiscTotal() ,o2.getDeviance().getTracksTotal() + o2.getDeviance().getDiscTotal());
	}

}
