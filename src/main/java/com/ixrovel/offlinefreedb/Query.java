/*
 * Finds the stored discs that fit a query disc and returns them with their parsed freedb data. The
 * index first supplies candidate discs. Each candidate is then checked track by track within the
 * tolerance. Only the sorted and truncated survivors have their data read from the extracted file.
 */
package com.ixrovel.offlinefreedb;

import com.ixrovel.offlinefreedb.comparator.TotalDevianceComparator;
import com.ixrovel.offlinefreedb.exception.OfflineFreedbException;
import com.ixrovel.offlinefreedb.index.Index;
import com.ixrovel.offlinefreedb.index.IndexDisc;
import com.ixrovel.offlinefreedb.xmcd.XmcdUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class Query {
	
	private Index index;
	
	public Query(Index index) {
		this.index = index;
	}
	
	public List<Result> query(DiscId discId, double tolerancePercent) throws OfflineFreedbException {
		return query(discId, tolerancePercent, true);
	}
	
	public List<Result> query(DiscId discId, double tolerancePercent, boolean tracksSorted) throws OfflineFreedbException {
		return query(discId, tolerancePercent, tracksSorted, Integer.MAX_VALUE);
	}
	
	public List<Result> query(DiscId discId, double tolerancePercent, boolean tracksSorted, int maxResults) throws OfflineFreedbException {
		return query(discId, tolerancePercent, tracksSorted, maxResults, new TotalDevianceComparator());
	}

	public List<Result> query(DiscId discId, double tolerancePercent, boolean tracksSorted, int maxResults, Comparator<ResultFromIndex> comparator) throws OfflineFreedbException {
		
		try {
			// Candidates from the index are only a first pass; each one is checked exactly by
			// compare below.
			List<IndexDisc> indexDiscs = index.queryForDiscWithToleranz(discId.getDiscLength(), discId.getTrackFrameOffsets(), tolerancePercent);
			
			List<Result> results = new ArrayList<>();
			
			for (IndexDisc indexDisc : indexDiscs) {
				
				// The index disc's lead-out is rebuilt as its length in seconds times 75 frames.
				DiscId discIdIndex = new DiscId(indexDisc);
				
				// Tolerance comes from the index disc's length divided by its track count, e.g.
				// 2400 s * 0.03 / 12 tracks = 6 s per track; trackMapping maps query tracks to
				// index tracks.
				Deviance deviance = discId.compare(discIdIndex, tolerancePercent, tracksSorted);

				if ( deviance == null ) {
					continue; //tracks not within tolerance
				}
				
				Result result = new Result();
				result.deviance = deviance;
				result.discId = discId;
				result.entryIndex = indexDisc;
				results.add(result);
			}
		
			// Sorting happens before truncation so that maxResults keeps the best results by the
			// comparator's order.
			Collections.sort(results, comparator);
			
			if (results.size() > maxResults) {
				results = results.subList(0, maxResults);
			}
			
			// Only the kept results are read, each from its own offset and length in the extracted
			// file.
			SeekableByteChannel sbc = Files.newByteChannel(index.getExtractedFreedbFile(), EnumSet.of(StandardOpenOption.READ));
			try {
				for ( Result result : results ) {
					IndexDisc indexDisc = result.getEntryIndex();
					ByteBuffer bf = ByteBuffer.allocate(indexDisc.getDataLength());
					sbc.position(indexDisc.getDataOffset());
					sbc.read(bf);
					result.entryFreedb = XmcdUtil.parse(bf.array());
				}	
			} finally {
				// The channel is closed even if reading or parsing fails.
				IOUtils.closeQuietly(sbc);
			}
			
			return results;

		} catch (IOException e) {
			throw new OfflineFreedbException(e);
		} catch (OfflineFreedbException e) {
			throw e;
		}
	}
}
