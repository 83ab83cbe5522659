/*
 * Index record for one disc: its length, track frame offsets, category, and the location of its
 * raw xmcd data.
 */
package com.ixrovel.offlinefreedb.index;

import java.io.Serializable;

/**
 * Stripped down index for xmcd entries
 */
public class IndexDisc implements Serializable {
	private static final long serialVersionUID = 1L;
	
	int discLength;
	int[] discFrameOffsets;
	IndexCategory discCategorie;
	/**
	 * Tar stream offset captured before the entry's content was read.
	 */
	long dataOffset;
	int dataLength;
	
	public int getDiscLength() {
		return discLength;
	}
	public int[] getDiscFrameOffsets() {
		return discFrameOffsets;
	}
	public IndexCategory getDiscCategorie() {
		return discCategorie;
	}
	public long getDataOffset() {
		return dataOffset;
	}
	public int getDataLength() {
		return dataLength;
	}
}
