/*
 * Contract for finding indexed discs by track count and length within a relative tolerance, plus
 * access to the extracted archive that the matched records point into.
 */
package com.ixrovel.offlinefreedb.index;

import com.ixrovel.offlinefreedb.exception.OfflineFreedbException;

import java.nio.file.Path;
import java.util.List;

public abstract class Index {

	public abstract List<IndexDisc> queryForDiscWithToleranz(final int discLength, final int[] trackFrameOffsets,
			double tolerance) throws OfflineFreedbException;

	public abstract Path getExtractedFreedbFile();
}
