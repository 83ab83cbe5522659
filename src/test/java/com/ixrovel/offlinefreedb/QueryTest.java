package com.ixrovel.offlinefreedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrovel.offlinefreedb.index.Index;
import com.ixrovel.offlinefreedb.index.IndexDisc;
import com.ixrovel.offlinefreedb.index.IndexFile;
import com.ixrovel.offlinefreedb.index.IndexFileCache;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Integration test: before each test the freedb test resources are packed into a .tar.bz2 in a
 * temporary folder, then IndexFile or IndexFileCache builds an index from it and the tests query
 * it, through Query or directly through queryForDiscWithToleranz. The file and cache indexes are
 * expected to return the same candidates.
 */
public class QueryTest {
	/** the disc that Example names */
	static final short[] EXAMPLE_DISC = {231,225,217,196,190,221,245,243,269,205,187,181};

	/**
	 * The rule gives each test a fresh folder, so every test packs its own dump and builds its own
	 * index.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Path dump;
	/**
	 * The tar and idx paths are only handed to createIndex; the dump is the one file written here.
	 */
	Path tar;
	Path idx;

	/** packs src/test/resources/freedb into a .tar.bz2, entries in path order */
	@Before
	public void packDump() throws Exception {
		// Paths.get on the resource URI needs the test resources as a directory on disk.
		Path freedb = Paths.get(getClass().getResource("/freedb").toURI());
		dump = folder.getRoot().toPath().resolve("freedb.tar.bz2");
		tar = folder.getRoot().toPath().resolve("freedb.tar");
		idx = folder.getRoot().toPath().resolve("freedb.idx");
		List<Path> files;
		try (Stream<Path> walk = Files.walk(freedb)) {
			// Files.walk promises no order, so sorting keeps the tar entry order, and thus the
			// data offsets, the same on every run.
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (OutputStream out = Files.newOutputStream(dump);
				TarArchiveOutputStream tarOut = new TarArchiveOutputStream(new BZip2CompressorOutputStream(out))) {
			for (Path file : files) {
				// Entries are named by their path relative to the freedb folder, e.g.
				// "jazz/0a025803".
				tarOut.putArchiveEntry(new TarArchiveEntry(file.toFile(), freedb.relativize(file).toString()));
				Files.copy(file, tarOut);
				// Each entry must be closed before the next putArchiveEntry; closing the try block
				// then finishes the tar and the bzip2 stream before the file.
				tarOut.closeArchiveEntry();
			}
		}
	}

	@Test
	public void indexesDumpAndQueriesAsExampleDoes() throws Exception {
		Index index = IndexFile.createIndex(dump, tar, idx);
		// With 3% tolerance and unsorted tracks, both the exact and the close entry qualify.
		List<Result> results = new Query(index).query(new DiscId(EXAMPLE_DISC), 0.03, false);

		assertEquals(2, results.size());
		assertEquals("Sample Artist / Exact Disc", results.get(0).getEntryFreedb().getKeywords().get("DTITLE"));
		assertEquals("Sample Artist / Close Disc", results.get(1).getEntryFreedb().getKeywords().get("DTITLE"));
		// The exact entry comes first with deviance 0; the close one has twelve tracks each one
		// second off.
		assertEquals(0, results.get(0).getDeviance().getTracksTotal(), 0);
		assertEquals(12, results.get(1).getDeviance().getTracksTotal(), 1e-9);

		// The extra argument limits the answer to the best result, which must be the exact entry.
		List<Result> best = new Query(index).query(new DiscId(EXAMPLE_DISC), 0.03, false, 1);
		assertEquals(1, best.size());
		assertEquals("940a320c", best.get(0).getEntryFreedb().getKeywords().get("DISCID"));
	}

	@Test
	public void discIdOfIndexedDiscIsItsEntrysDiscId() throws Exception {
		Index index = IndexFile.createIndex(dump, tar, idx);
		// the entry's first track starts at frame 182, not on a whole second
		List<Result> results = new Query(index).query(new DiscId(new short[] {100, 200, 300}), 0.01);

		assertEquals(1, results.size());
		assertEquals("0a025803", results.get(0).getEntryFreedb().getKeywords().get("DISCID"));
		// The test expects the id built from the indexed entry's offsets to equal its stored
		// DISCID, though they sit 32 frames from those of the queried disc.
		assertEquals("0a025803", new DiscId(results.get(0).getEntryIndex()).getDiscId());
	}

	@Test
	public void cachedIndexFindsTheSameDiscs() throws Exception {
		Index file = IndexFile.createIndex(dump, tar, idx);
		DiscId disc = new DiscId(EXAMPLE_DISC);
		List<IndexDisc> fromFile = file.queryForDiscWithToleranz(disc.getDiscLength(), disc.getTrackFrameOffsets(), 0.03);
		// Built from the same dump and paths as the file index just above.
		Index cache = IndexFileCache.createIndex(dump, tar, idx);
		List<IndexDisc> fromCache = cache.queryForDiscWithToleranz(disc.getDiscLength(), disc.getTrackFrameOffsets(), 0.03);

		assertEquals(2, fromFile.size());
		// Lists are compared in order, so both indexes must return their candidates in the same
		// order.
		assertEquals(offsets(fromFile), offsets(fromCache));
		assertEquals(2, new Query(cache).query(disc, 0.03, false).size());
	}

	@Test
	public void discLengthBeyondToleranceIsNoCandidate() throws Exception {
		int[] offsets = new DiscId(EXAMPLE_DISC).getTrackFrameOffsets();
		// Each assertion runs on both index types, so the disc-length tolerance must act the same
		// in both.
		for (Index index : new Index[] {IndexFile.createIndex(dump, tar, idx), IndexFileCache.createIndex(dump, tar, idx)}) {
			// 3% of 2536 seconds allows the 76 seconds to 2612, 3% of 2535 not the 77
			assertEquals(2, index.queryForDiscWithToleranz(2536, offsets, 0.03).size());
			assertTrue(index.queryForDiscWithToleranz(2535, offsets, 0.03).isEmpty());
		}
	}

	/**
	 * Reduces candidates to their data offsets so lists from two index types can be compared
	 * without IndexDisc equality.
	 */
	static List<Long> offsets(List<IndexDisc> discs) {
		List<Long> offsets = new ArrayList<>();
		for (IndexDisc disc : discs) {
			offsets.add(disc.getDataOffset());
		}
		return offsets;
	}
}
