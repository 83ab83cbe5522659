/*
 * Loads the whole index file into an array on the first query, then filters that array in memory
 * with the same track-count and length-tolerance test as IndexFile. createIndex builds the files
 * through IndexFile but defers loading.
 */
package com.ixrovel.offlinefreedb.index;

import com.ixrovel.offlinefreedb.exception.OfflineFreedbException;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Cache index from file in memory...
 */
public class IndexFileCache extends IndexFile {
	private static final int BUFFER_SIZE = 32 * 1024;
	/**
	 * Null until the first query, unless supplied to the protected constructor.
	 */
	private IndexDisc[] index;

	public IndexFileCache(Path extractedFreedbFile, Path indexFile) {
		super(extractedFreedbFile, indexFile);
	}

	protected IndexFileCache(Path extractedFreedbFile, IndexDisc[] index) {
		super(extractedFreedbFile);
		this.index = index;
	}
	
	
	/**
	 * Lazy initialized cached index.
	 * 
	 * @return the index of freedb
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private IndexDisc[] getIndex() throws IOException, ClassNotFoundException {
		// The first call reads the whole file; later calls reuse the array.
		if (this.index == null) {
			this.index = readIndex(this.getIndexFile());
		}
		return this.index;
	}

	/**
	 * The returned list holds the cached IndexDisc instances themselves.
	 */
	public List<IndexDisc> queryForDiscWithToleranz(final int discLength, final int[] trackFrameOffsets, double tolerance) throws OfflineFreedbException {
		try {
			final int discLengthToleranz = (int) (tolerance * discLength);
			List<IndexDisc> check = new ArrayList<IndexDisc>();
			for (IndexDisc indexDisc : this.getIndex()) {
				if(indexDisc.discFrameOffsets.length == trackFrameOffsets.length) {
					int differenceDiscLength = (indexDisc.discLength - discLength);
					differenceDiscLength *= (differenceDiscLength >= 0)?1:-1;
					if (differenceDiscLength <= discLengthToleranz) {
						check.add(indexDisc);
					} 
				}
			}
			return check;
		} catch (ClassNotFoundException e) {
			throw new OfflineFreedbException(e);
		} catch (IOException e) {
			throw new OfflineFreedbException(e);
		}
	}

	static public Index createIndex(final Path freedbFile, final Path extractedFreedbFile,
			final Path indexFile) throws OfflineFreedbException {
		// Builds the files if missing and discards the returned IndexFile. The new cache loads the
		// index lazily on its first query.
		IndexFile.createIndex(freedbFile, extractedFreedbFile, indexFile);
		return new IndexFileCache(extractedFreedbFile, indexFile);
	}
	
	/**
	 * Decodes records from each chunk until readIndexDisc underflows, then reads more, returning
	 * once a read yields no bytes.
	 */
	public IndexDisc[] readIndex(Path indexFile) throws IOException {
		ArrayList<IndexDisc> indexDiscs = new ArrayList<IndexDisc>();
		ReadableByteChannel readableByteChannel  = Files.newByteChannel(indexFile, StandardOpenOption.READ);
		ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
		while (true) {
			int bytesRead = readableByteChannel.read(byteBuffer);
			byteBuffer.flip();
			try {
				while (true) {
					// Marks each record start so that an underflow can rewind to it.
					byteBuffer.mark();
					indexDiscs.add(readIndexDisc(byteBuffer));
				}
			} catch (BufferUnderflowException e) {
				// incomplete entry: keep its bytes for the next read
				byteBuffer.reset();
				byteBuffer.compact();
				// At the end of the channel, any leftover bytes too short for a full record are
				// dropped.
				if (bytesRead <= 0) {
					IOUtils.closeQuietly(readableByteChannel);
					return indexDiscs.toArray(new IndexDisc[0]);
				}
			}
		}
	}
}
