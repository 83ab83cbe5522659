/*
 * Adds the parsed freedb entry, which Query fills in after sorting.
 */
package com.ixrovel.offlinefreedb;

import com.ixrovel.offlinefreedb.xmcd.XmcdEntry;

public class Result extends ResultFromIndex {
	
	XmcdEntry entryFreedb;

	public XmcdEntry getEntryFreedb() {
		return entryFreedb;
	}
	
}
