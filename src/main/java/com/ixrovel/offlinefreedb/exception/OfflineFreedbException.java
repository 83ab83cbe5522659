/*
 * Checked exception used by the index classes to wrap IO, decompression and class-loading failures
 * into one type for callers.
 */
package com.ixrovel.offlinefreedb.exception;

public class OfflineFreedbException extends Exception {
	private static final long serialVersionUID = 1L;

	public OfflineFreedbException() {
		super();
	}
	
	public OfflineFreedbException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public OfflineFreedbException(String message) {
		super(message);
	}

	public OfflineFreedbException(Throwable cause) {
		super(cause);
	}

}
