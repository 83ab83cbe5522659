package com.ixrovel.offlinefreedb.xmcd;

import java.util.Map;

/**
 * freedb entry in xmcd format
 */
public class XmcdEntry {
	XmcdHeader header;
	/**
	 * KEYWORD=value lines (DISCID, DTITLE, TTITLEn, ...); values of a repeated keyword are joined
	 */
	Map<String, String> keywords;

	public XmcdHeader getHeader() {
		return header;
	}
	/**
	 * Keys keep the order of their first appearance in the entry, as parse fills a LinkedHashMap.
	 */
	public Map<String, String> getKeywords() {
		return keywords;
	}
}
