package com.ixrovel.offlinefreedb.index;

/**
 * category as found in freedb.org tar.bz2 file
 */
public enum IndexCategory {
	/*
	 * Do not change the ordering of the literals here, as they are refered to by
	 * their ordinal() index! (for example by writing the ordinal() index on the
	 * index-file, instead of the name)
	 */
	BLUES, CLASSICAL, COUNTRY, DATA, FOLK, JAZZ, MISC, NEWAGE, REGGAE, ROCK, SOUNDTRACK;
}
