package org.apache.commons.compress.archivers.tar;

import java.io.InputStream;

/**
 * TarArchiveInputStream that tells where the data of the current entry starts in the tar.
 */
public class TarExtendedArchiveInputStream extends TarArchiveInputStream {

	public TarExtendedArchiveInputStream(InputStream inputStream) {
		super(inputStream);
	}

	/**
	 * @return byte position in the tar of the current entry's data, when called right after getNextEntry()
	 */
	public long getOffset() {
		// Bytes consumed so far. This is the data start only until the entry's data is read.
		return getBytesRead();
	}
}
