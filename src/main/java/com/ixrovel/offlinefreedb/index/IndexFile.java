/*
 * Builds and scans a binary disc index over a freedb archive. createIndex decompresses the archive
 * into the extracted file, then walks its tar entries, parses the xmcd data and appends one record
 * per disc to the index file. writeIndexDisc and readIndexDisc define the record layout, and
 * queryForDiscWithToleranz decodes that layout again while streaming the file in chunks.
 */
package com.ixrovel.offlinefreedb.index;

import com.ixrovel.offlinefreedb.exception.OfflineFreedbException;
import com.ixrovel.offlinefreedb.xmcd.XmcdEntry;
import com.ixrovel.offlinefreedb.xmcd.XmcdUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarExtendedArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.io.IOUtils;

/**
 * Lookup index in file...
 */
public class IndexFile extends Index {
	/**
	 * A record takes 24 bytes plus 4 per track, e.g. 72 bytes for 12 tracks. That is far below
	 * this buffer, which is used for both reading and writing.
	 */
	private static final int BUFFER_SIZE = 1024000;

	private Path indexFile;
	private Path extractedFreedbFile;

	public IndexFile(Path extractedFreedbFile, Path indexFile) {
		this.indexFile = indexFile;
		this.extractedFreedbFile = extractedFreedbFile;
	}

	protected IndexFile(Path extractedFreedbFile) {
		this.extractedFreedbFile = extractedFreedbFile;
	}

	/**
	 * @return the indexFile
	 */
	public Path getIndexFile() {
		return indexFile;
	}

	/**
	 * @return the extractedFreedbFile
	 */
	public Path getExtractedFreedbFile() {
		return extractedFreedbFile;
	}

	/**
	 * Re-reads the index file from the start on each call and holds only one buffer of it at a
	 * time.
	 */
	public List<IndexDisc> queryForDiscWithToleranz(final int discLength, final int[] trackFrameOffsets, double tolerance) throws OfflineFreedbException {
		try {
			List<IndexDisc> check = new ArrayList<IndexDisc>();

			// Tolerance is a fraction of the requested length. For example, 0.02 × 180000 = 3600,
			// so entries from 176400 to 183600 match.
			int discLengthToleranz = (int) (tolerance * discLength);
			int bytesRead;
			SeekableByteChannel readableByteChannel = Files.newByteChannel(this.indexFile, StandardOpenOption.READ);
			ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
			do {
				bytesRead = readableByteChannel.read(byteBuffer);
				byteBuffer.flip();
				do {
					byteBuffer.mark();
					int discLengthOfEntry = byteBuffer.getInt();
					int trackCount = byteBuffer.getInt();
					// Bytes after the two header ints: 4 per track offset, plus the category int,
					// the data offset long and the data length int. For example, 10 tracks give 40
					// + 16 = 56.
					int skip = trackCount * 4/*(int)*/ + 4 + 8/*(long)*/ + 4;
					if (byteBuffer.remaining() < skip) {
						// The record is cut off at the buffer end. Rewinding to its header lets
						// compact carry it into the next read.
						byteBuffer.reset();
						break;
					} else {
						byteBuffer.position(byteBuffer.position() + skip);
					}

					if (trackCount == trackFrameOffsets.length) {
						int differenceDiscLength = (discLengthOfEntry - discLength);
						differenceDiscLength *= (differenceDiscLength >= 0) ? 1 : -1;
						if (differenceDiscLength <= discLengthToleranz) {
							// Rewinds to the record start, because readIndexDisc decodes from the
							// header onward.
							byteBuffer.reset();
							check.add(readIndexDisc(byteBuffer));
						}
					}

				} while (byteBuffer.remaining() >= 8);
				// Moves the unread tail, including any partial record, to the front so that the
				// next read appends after it.
				byteBuffer.compact();
			} while (bytesRead > 0 && readableByteChannel.position() != readableByteChannel.size());
			IOUtils.closeQuietly(readableByteChannel);
			return check;
		} catch (IOException e) {
			throw new OfflineFreedbException(e);
		}

	}

	/**
	 * @param freedbFile        read
	 * @param extractedFreedbFile write
	 * @param indexFile         write
	 * @throws OfflineFreedbException
	 */
	static public Index createIndex(final Path freedbFile, final Path extractedFreedbFile,
			final Path indexFile) throws OfflineFreedbException {
		// Each stage runs only if its output file is absent, so an existing extracted file or
		// index is reused without checking its contents.
		try {
			if (!Files.exists(extractedFreedbFile)) {
				System.out.println("creating extractedFreedbFile");

				CompressorInputStream comp = new CompressorStreamFactory()
						.createCompressorInputStream(new BufferedInputStream(Files.newInputStream(freedbFile)));
				OutputStream outputStream = Files.newOutputStream(extractedFreedbFile);
				IOUtils.copy(comp, outputStream);
				IOUtils.closeQuietly(outputStream);
				IOUtils.closeQuietly(comp);
			}

			if (!Files.exists(indexFile)) {
				System.out.println("creating indexFile");

				WritableByteChannel writableByteChannel = Files.newByteChannel(indexFile, StandardOpenOption.CREATE,
						StandardOpenOption.WRITE, StandardOpenOption.APPEND);
				ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);

				InputStream inputStream = Files.newInputStream(extractedFreedbFile);
				TarExtendedArchiveInputStream tar = new TarExtendedArchiveInputStream(
						new BufferedInputStream(inputStream));

				int failed = 0;
				int entityCount = 0;
				ArchiveEntry next = tar.getNextEntry();
				while (next != null) {
					File freedbEntry = new File(next.getName());
					if (!next.isDirectory()) {
						File freedbCategoryDir = null;
						if ((freedbCategoryDir = freedbEntry.getParentFile()) != null) {
							// The entry's parent directory names its category. For example, an
							// entry rock/ab12cd34 maps to ROCK.
							IndexCategory category = IndexCategory.valueOf(freedbCategoryDir.getName().toUpperCase());
							if (category != null) {
								// Captured before toByteArray below consumes the entry's content.
								long dataOffset = tar.getOffset();
								byte[] xmcdData = IOUtils.toByteArray(tar);
								if (xmcdData == null || xmcdData.length == 0) {
									System.out.println("empty: " + freedbEntry.toString() + "; rs: " + next.getSize()
											+ "; failed: " + failed);
									++failed;
								} else {
									try {
										XmcdEntry xmcdEntry = XmcdUtil.parse(xmcdData);
										++entityCount;
										if (entityCount % 10000 == 0) {
											System.out.println("worked: " + entityCount);
										}

										IndexDisc indexDisc = new IndexDisc();
										indexDisc.dataOffset = dataOffset;
										indexDisc.dataLength = xmcdData.length;
										indexDisc.discCategorie = category;
										indexDisc.discLength = xmcdEntry.getHeader().getDiscLength();
										indexDisc.discFrameOffsets = xmcdEntry.getHeader().getTrackFrameOffsets();
										
										try {
											// The mark lets a partly written record be undone. On
											// overflow, reset drops its bytes, the completed
											// records are flushed, and the record is rewritten
											// into the emptied buffer.
											byteBuffer.mark();
											writeIndexDisc(byteBuffer, indexDisc);
										} catch (BufferOverflowException e) {
											byteBuffer.reset();
											byteBuffer.flip();
											writableByteChannel.write(byteBuffer);
											byteBuffer.clear();
											
											// A second overflow here is not caught and propagates
											// out of createIndex.
											writeIndexDisc(byteBuffer, indexDisc);
										}
									} catch (OfflineFreedbException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					next = tar.getNextEntry();
				}

				IOUtils.closeQuietly(inputStream);
				IOUtils.closeQuietly(tar);
				
				byteBuffer.flip();
				writableByteChannel.write(byteBuffer);
				IOUtils.closeQuietly(writableByteChannel);
			}
			return new IndexFile(extractedFreedbFile, indexFile);
		} catch (CompressorException e) {
			throw new OfflineFreedbException(e);
		} catch (IOException e) {
			throw new OfflineFreedbException(e);
		}
	}


	/**
	 * Decodes one record from the current position. An incomplete record throws
	 * BufferUnderflowException, which IndexFileCache.readIndex relies on to find the end of a
	 * chunk.
	 */
	protected static IndexDisc readIndexDisc(ByteBuffer byteBuffer) throws BufferUnderflowException {
		IndexDisc indexDisc = new IndexDisc();
		indexDisc.discLength = byteBuffer.getInt();
		int[] frameOffsets;
		frameOffsets = new int[byteBuffer.getInt()];
		for (int i=0;i<frameOffsets.length;i++) {
			frameOffsets[i] = byteBuffer.getInt();
		}
		indexDisc.discFrameOffsets = frameOffsets;
		// Category is stored by ordinal, so decoding depends on the literal order in
		// IndexCategory.
		indexDisc.discCategorie = IndexCategory.values()[byteBuffer.getInt()];
		indexDisc.dataOffset = byteBuffer.getLong();
		indexDisc.dataLength = byteBuffer.getInt();
		return indexDisc;
	}
	
	/**
	 * Layout: length, track count, track offsets, category ordinal, data offset as a long, then
	 * data length, all in the buffer's byte order. A null offsets array is written as count 0.
	 */
	protected static void writeIndexDisc(ByteBuffer byteBuffer, IndexDisc indexDisc) throws BufferOverflowException {
		byteBuffer.putInt(indexDisc.discLength);
		int[] frameOffsets = indexDisc.discFrameOffsets;
		byteBuffer.putInt(frameOffsets!=null? frameOffsets.length : 0);
		if (frameOffsets != null) {
			for (int frameOffset : frameOffsets) {
				byteBuffer.putInt(frameOffset);
			}
		}
		byteBuffer.putInt(indexDisc.discCategorie.ordinal());
		byteBuffer.putLong(indexDisc.dataOffset);
		byteBuffer.putInt(indexDisc.dataLength);
	}
}
