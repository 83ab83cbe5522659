/*
 * Tests DiscId: its short, int and long constructors (seconds, milliseconds, microseconds per
 * track) must give the same frames and id, and compare must honour the tolerance, the sorted flag
 * and the track count.
 */
package com.ixrovel.offlinefreedb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DiscIdTest {
	/**
	 * Shared with QueryTest, so these discs match the entries in the packed test dump.
	 */
	static final short[] EXACT = QueryTest.EXAMPLE_DISC;
	/** each track a second off EXACT */
	static final short[] CLOSE = {232,224,218,195,191,220,246,242,270,204,188,180};

	@Test
	public void constructorsGiveSameFramesAndWholeId() {
		DiscId seconds = new DiscId(new short[] {100, 200, 300});
		DiscId milliSeconds = new DiscId(new int[] {100000, 200000, 300000});
		DiscId microSeconds = new DiscId(new long[] {100000000L, 200000000L, 300000000L});

		// With a 150-frame start and 75 frames a second, 100 s ends at 150+7500=7650, then +15000
		// gives 22650 and +22500 gives 45150; 45150/75 is 602 s. The id reads as digit sums
		// 2+3+5=10 (0a), 600 s of play (0258) and 3 tracks (03).
		assertArrayEquals(new int[] {150, 7650, 22650, 45150}, seconds.getFrames());
		assertEquals(602, seconds.getDiscLength());
		assertEquals("0a025803", seconds.getDiscId());
		for (DiscId other : new DiscId[] {milliSeconds, microSeconds}) {
			assertArrayEquals(seconds.getFrames(), other.getFrames());
			assertEquals(seconds.getDiscId(), other.getDiscId());
			assertEquals(seconds, other);
		}
		// A one-second shift per track is enough to make two DiscIds unequal.
		assertNotEquals(new DiscId(EXACT), new DiscId(CLOSE));
	}

	@Test
	public void compareSortedTracks() {
		Deviance deviance = new DiscId(EXACT).compare(new DiscId(CLOSE), 0.03, true);

		assertEquals(12, deviance.getTracksTotal(), 1e-9);
		assertEquals(1, deviance.getTrack()[5], 1e-9);
		// CLOSE's ±1 s differences cancel out: both discs sum to 2610 s, so the disc total
		// deviance stays 0.
		assertEquals(0, deviance.getDiscTotal());
		assertArrayEquals(new int[] {0,1,2,3,4,5,6,7,8,9,10,11}, deviance.getTrackMapping());
	}

	@Test
	public void compareUnsortedTracksMatchesSwappedTracks() {
		short[] swapped = EXACT.clone();
		swapped[0] = EXACT[1];
		swapped[1] = EXACT[0];

		// Swapping tracks one and two puts them 6 s apart, far over the roughly 2.2 s a track that
		// 1% of 2612 s over 12 tracks allows, so only the unsorted compare can match them.
		assertNull(new DiscId(EXACT).compare(new DiscId(swapped), 0.01, true));
		Deviance deviance = new DiscId(EXACT).compare(new DiscId(swapped), 0.01, false);
		assertEquals(0, deviance.getTracksTotal(), 0);
		assertArrayEquals(new int[] {1,0,2,3,4,5,6,7,8,9,10,11}, deviance.getTrackMapping());
	}

	@Test
	public void sortedCompareOfOtherTrackCountIsNoMatch() {
		DiscId three = new DiscId(new short[] {100, 200, 300});
		DiscId two = new DiscId(new short[] {100, 200});

		// Both directions are checked so a check on only one side's track count would fail.
		assertNull(three.compare(two, 0.03, true));
		assertNull(two.compare(three, 0.03, true));
		assertNotEquals(three, two);
		assertNotEquals(two, three);
	}

	@Test
	public void trackBeyondToleranceIsNoMatch() {
		// 0.3% of 2612 seconds over 12 tracks tolerates 0.65 seconds a track
		assertNull(new DiscId(EXACT).compare(new DiscId(CLOSE), 0.003, false));
	}
}
