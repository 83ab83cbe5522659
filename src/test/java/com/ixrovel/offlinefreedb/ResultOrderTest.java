package com.ixrovel.offlinefreedb;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrovel.offlinefreedb.comparator.AvgTrackDevianceComparator;
import com.ixrovel.offlinefreedb.comparator.TotalDevianceComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * Checks result ordering: both deviance comparators must sort the exact ResultFromIndex before the
 * close one, and ResultFuzzy.compareTo must weigh track and disc totals together.
 */
public class ResultOrderTest {

	@Test
	public void comparatorsPutSmallerDevianceFirst() {
		DiscId query = new DiscId(DiscIdTest.EXACT);
		ResultFromIndex exact = new ResultFromIndex();
		exact.deviance = query.compare(new DiscId(DiscIdTest.EXACT), 0.03, false);
		ResultFromIndex close = new ResultFromIndex();
		close.deviance = query.compare(new DiscId(DiscIdTest.CLOSE), 0.03, false);

		for (Comparator<ResultFromIndex> comparator : Arrays.asList(new TotalDevianceComparator(), new AvgTrackDevianceComparator())) {
			// Starting with close first means the sort must actually move exact to the front.
			List<ResultFromIndex> results = new ArrayList<>(Arrays.asList(close, exact));
			results.sort(comparator);
			assertSame(exact, results.get(0));
		}
	}

	@Test
	public void resultFuzzyOrdersByTrackAndDiscTotal() {
		ResultFuzzy tracksOff = new ResultFuzzy();
		tracksOff.setTrackDifferenceTotal(3);
		ResultFuzzy discOff = new ResultFuzzy();
		discOff.setTrackDifferenceTotal(1);
		discOff.setDiscDifferenceTotal(4);

		// This holds only if the totals are combined (3 against 1+4=5); if the track total alone
		// decided, discOff (1) would come first.
		assertTrue(tracksOff.compareTo(discOff) < 0);
	}
}
