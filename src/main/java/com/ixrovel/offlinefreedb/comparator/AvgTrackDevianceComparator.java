/*
 * Orders results ascending by mean per-track deviance in seconds, so results whose tracks fit more
 * closely come first.
 */
package com.ixrovel.offlinefreedb.comparator;

import com.ixrovel.offlinefreedb.Deviance;
import com.ixrovel.offlinefreedb.ResultFromIndex;

import java.util.Comparator;

public class AvgTrackDevianceComparator implements Comparator<ResultFromIndex> {

	@Override
	public int compare(ResultFromIndex o1, ResultFromIndex o2) {
		
		double t1 = getAvgTrackDeviance(o1.getDeviance());
		double t2 = getAvgTrackDeviance(o2.getDeviance());
		
		if ( t1 < t2 ) {
			return -1;
		} else if ( t1 > t2 ) {
			return 1;
		} else {
			return 0;
		}
	}

	public static double getAvgTrackDeviance(Deviance deviance) {
		double avg = 0;
		double[] track = deviance.getTrack();
		for ( int i = 0 ; i < track.length ; i ++ ) {
			avg += track[i];
		}
		
		// An empty track array gives 0/0 = NaN; compare then treats NaN as equal to anything,
		// because both tests are false.
		avg /= track.length;
		
		return avg;
	}

}
