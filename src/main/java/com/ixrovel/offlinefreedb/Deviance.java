package com.ixrovel.offlinefreedb;

public class Deviance {
	/**
	 * absolute difference of the two disc lengths in seconds
	 */
	int discTotal;
	/**
	 * Sum of track, in seconds; track[i] is the absolute difference for track i of the comparing
	 * disc.
	 */
	double tracksTotal;
	double[] track;
	/**
	 * track of the comparing disc -> matched track of the compared disc
	 */
	int[] trackMapping; 
	public int getDiscTotal() {
		return discTotal;
	}
	public double getTracksTotal() {
		return tracksTotal;
	}
	public double[] getTrack() {
		return track;
	}
	public int[] getTrackMapping() {
		return trackMapping;
	}
}
