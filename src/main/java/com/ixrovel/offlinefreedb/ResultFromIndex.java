/*
 * Holds the query disc, the matched index disc and their deviance, set by Query within the
 * package.
 */
package com.ixrovel.offlinefreedb;

import com.ixrovel.offlinefreedb.index.IndexDisc;

public class ResultFromIndex {
	DiscId discId;
	IndexDisc entryIndex;
	Deviance deviance;
	public DiscId getDiscId() {
		return discId;
	}
	public Deviance getDeviance() {
		return deviance;
	}
	public IndexDisc getEntryIndex() {
		return entryIndex;
	}
}
