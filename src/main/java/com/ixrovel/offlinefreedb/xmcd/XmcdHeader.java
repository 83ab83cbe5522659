package com.ixrovel.offlinefreedb.xmcd;

/**
 * numbers from the comment lines of an xmcd entry
 */
public class XmcdHeader {
	/**
	 * length of the disc in seconds
	 */
	int discLength;
	/**
	 * Start frame of each track, in the order the header lists them.
	 */
	int[] trackFrameOffsets;

	public int getDiscLength() {
		return discLength;
	}
	public int[] getTrackFrameOffsets() {
		return trackFrameOffsets;
	}
}
