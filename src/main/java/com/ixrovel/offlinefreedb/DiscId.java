package com.ixrovel.offlinefreedb;

import com.ixrovel.offlinefreedb.index.IndexDisc;

import java.util.Arrays;

/**
 * discids were created for compact discs. This class uses the algorithm for calculating the discid.
 * 
 */
public class DiscId {

	/**
	 * 75 frames on a cd take one second.
	 */
	public static final int FRAMES_PER_SECOND = 75;
	private String discId;
	/**
	 * frame offsets:
	 * frames[0] = start of track 1 after the lead in
	 *       [n-1] = start of track n
	 *       [n] = lead out
	 */
	private int[] frames;

	/**
	 * Packs three fields: the checksum mod 255 in the top byte, the disc length in seconds in the
	 * middle 16 bits, and the track count in the low byte. The result is formatted as 8 hex
	 * digits.
	 */
	private static String calcDiscId(final int[] frames) {
		int N = frames.length - 1;
		// Each offset is floored to whole seconds before subtracting. For example, a lead out of
		// 13605 frames gives 181 s, frames[0]=150 gives 2 s, so the length is 179.
		int totalLength = frames[N] / FRAMES_PER_SECOND - frames[0] / FRAMES_PER_SECOND;

		int checkSum = 0;

		for (int i = 0; i < N; i++) {
			checkSum += sumOfDigits(frames[i] / FRAMES_PER_SECOND);
		}

		// The checksum adds the digit sums of each track start in seconds. A start of 150 frames
		// is 2 s, which adds 2.
		int XX = checkSum % 255;
		int YYYY = totalLength;
		int ZZ = N;

		int discID = (XX << (6 * 4)) | (YYYY << (2 * 4)) | ZZ;
		return String.format("%08x", discID);
	}

	private static int sumOfDigits(int n) {
		int sum = 0;
		for (; n > 0; n /= 10) {
			sum += n % 10;
		}
		return sum;
	}

	/**
	 * @param durationsInSeconds length of each track in seconds rounded to full number
	 */
	public DiscId(short[] durationsInSeconds) {
		
		long[] durationsInMicroSeconds = new long[durationsInSeconds.length];
		for ( int i = 0 ; i < durationsInSeconds.length ; i++ ) {
			// The 1000L forces long arithmetic. 231 s becomes 231000000 µs without overflow.
			durationsInMicroSeconds[i] = durationsInSeconds[i] * 1000L * 1000;
		}
		
		frames = calcFrames(durationsInMicroSeconds);
		discId = calcDiscId(frames);
	}
	
	/**
	 * @param durationsInMilliSeconds length of each track in milliseconds
	 */
	public DiscId(int[] durationsInMilliSeconds) {
		
		long[] durationsInMicroSeconds = new long[durationsInMilliSeconds.length];
		for ( int i = 0 ; i < durationsInMilliSeconds.length ; i++ ) {
			// Multiplying as long matters here: in int arithmetic, anything above 2147483 ms
			// (about 35.8 minutes) would overflow.
			durationsInMicroSeconds[i] = durationsInMilliSeconds[i] * 1000L;
		}
		
		frames = calcFrames(durationsInMicroSeconds);
		discId = calcDiscId(frames);
	}
	
	/**
	 * @param durationsInMicroSeconds length of each track in microSeconds
	 */
	public DiscId(long[] durationsInMicroSeconds) {
		
		frames = calcFrames(durationsInMicroSeconds);
		discId = calcDiscId(frames);
	}
	
	public DiscId(IndexDisc indexDisc) {
		int[] discFrameOffsets = indexDisc.getDiscFrameOffsets();
		// One extra slot is added for the lead out. It is built from the whole-second disc length,
		// so any sub-second part is lost.
		frames = Arrays.copyOf(discFrameOffsets, discFrameOffsets.length + 1);
		frames[frames.length-1] = indexDisc.getDiscLength() * FRAMES_PER_SECOND;
		
		discId = calcDiscId(frames);
	}
	
	private int[] calcFrames(long[] durationsInMicroseconds) {
		int[] frames = new int[durationsInMicroseconds.length + 1];
		// Track 1 starts 150 frames (2 s) in, after the lead in.
		frames[0] = 150;

		for (int i = 0; i < durationsInMicroseconds.length; i++) {
			
			//the duration is floored to tenths of a second before converting it to frames
			double durationInSeconds = (Math.floor(durationsInMicroseconds[i] / 1000d / 1000d * 10d)) / 10d;
			// Tenths of a second are 7.5 frames, so halves round up. For example, 231.0 s gives
			// 17325 frames and 0.1 s gives 8 frames.
			int framesOnCd = (int)Math.round(durationInSeconds * FRAMES_PER_SECOND);
			frames[i+1] = frames[i] + framesOnCd;
		}
		return frames;
	}
	
	public String getDiscId() {
		return discId;
	}
	
	/**
	 * gets the length of the whole disc in seconds
	 */
	public int getDiscLength() {
		// This is the lead-out offset floored to seconds, so it includes the 2 s before track 1.
		return frames[frames.length-1] / FRAMES_PER_SECOND;
	}
	
	public int[] getFrames() {
		return frames.clone();
	}
	
	/**
	 * frame offsets of every single track.
	 * 
	 * @return for n tracks the return value includes offsets for n entries
	 */
	public int[] getTrackFrameOffsets() {
		return Arrays.copyOf(frames, frames.length - 1);	
	}
	
	/**
	 * frame length of every single track.
	 */
	public int[] getTrackFrames() {
		
		int[] trackFrames = new int[frames.length - 1];
				
		for ( int i = 1 ; i < frames.length ; i++ ) {
			trackFrames[i-1] = frames[i] - frames[i-1];
		}
		
		return trackFrames;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DiscId) {
			// Equal when every track frame length matches exactly. The start offset of track 1 is
			// not compared.
			return compare((DiscId) obj, 0, true) != null;
		} else {
			return false;
		}
	}

	/**
	 * compares two discids.
	 * 
	 * @param discId the discid to compare this discid to
	 * @param tolerancePercent the tolerated misfit as a fraction of the length of
	 *        the given disc, spread evenly over its tracks
	 * @param sortedTracks true if the tracks are compared position by position,
	 *        false if each track is matched to the closest unused track
	 * @return infos on how much this disc id fits to other disc id; null if not
	 *         matching
	 */
	public Deviance compare(DiscId discId, double tolerancePercent, boolean sortedTracks) {

		// Tolerance is spread over the given disc's tracks. For example, 2700 s × 0.03 / 12 tracks
		// = 6.75 s per track.
		double toleranceSeconds = (discId.getDiscLength() * tolerancePercent) / discId.getTrackFrameOffsets().length;

		int[] indexFrames = getTrackFrames();
		// getTrackFrames returns a new array, so marking used tracks with -1 leaves discId
		// unchanged.
		int[] discFrames = discId.getTrackFrames();
		// Unsorted matching allows different track counts. Any comparing track left without an
		// unused match returns null.
		if (sortedTracks && indexFrames.length != discFrames.length) {
			return null;
		}
		
		int[] trackMap = new int[indexFrames.length];
		double[] trackDifference = new double[indexFrames.length];
		double trackDifferenceTotal = 0;
		
		for ( int j = 0 ; j < indexFrames.length ; j++ ) {
			if (!sortedTracks) {
				double differenceSecondsBest = Double.MAX_VALUE;
				int found = -1;
				for ( int j2 = 0 ; j2 < discFrames.length ; j2++ ) {
					
					if (discFrames[j2] == -1) {
						//used disc track
						continue;
					}
					
					double differenceSeconds = difference(indexFrames, discFrames, j, j2, toleranceSeconds);
					// -1 means out of tolerance. Real differences are never negative.
					if ( differenceSeconds == - 1) {
						continue;
					}
					
					if (differenceSeconds == 0) {
						found = j2;
						differenceSecondsBest = 0;
						break;
					}
					
					// Strict < keeps the first of equally close tracks.
					if ( differenceSeconds < differenceSecondsBest ) {
						differenceSecondsBest = differenceSeconds;
						found = j2;
					}
				}
				
				// The matching is greedy, so an earlier track may claim the disc track a later one
				// needed.
				if (found == -1) {
					return null;
				}
				
				discFrames[found] = -1;
				trackDifferenceTotal += differenceSecondsBest;
				trackDifference[j] = differenceSecondsBest;
				trackMap[j] = found;
			} else {
				double differenceSeconds = difference(indexFrames, discFrames, j, toleranceSeconds);
				if ( differenceSeconds == - 1) {
					return null;
				}
				trackDifferenceTotal += differenceSeconds;
				trackDifference[j] = differenceSeconds;
				trackMap[j] = j;
			}
		}
		
		Deviance deviance = new Deviance();
		deviance.trackMapping = trackMap;
		deviance.track = trackDifference;
		deviance.tracksTotal = trackDifferenceTotal;
		
		int discDifferenceTotal = getDiscLength() - discId.getDiscLength();
		discDifferenceTotal *= discDifferenceTotal >= 0 ? 1 : -1;
		deviance.discTotal = discDifferenceTotal;
		
		return deviance;
	}

	private static double difference(int[] indexFrames, int[] discFrames, int pos, double toleranceSeconds) {
		return difference(indexFrames, discFrames, pos, pos, toleranceSeconds);
	}
	
	private static double difference(int[] indexFrames, int[] discFrames, int posIndex, int posDisc, double toleranceSeconds) {
		// The frame difference is converted to absolute seconds. Anything above tolerance yields
		// -1.
		int difference = indexFrames[posIndex] - discFrames[posDisc];
		double differenceSeconds = (double)difference / FRAMES_PER_SECOND;
		if ( differenceSeconds < 0 ) {
			differenceSeconds *= -1; //abs
		}
		if ( differenceSeconds > toleranceSeconds ) {
			return -1;
		}
		
		return differenceSeconds;
	}
	
}
