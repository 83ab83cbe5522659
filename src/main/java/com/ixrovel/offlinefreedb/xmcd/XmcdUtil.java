/*
 * Parses one UTF-8 xmcd text entry into an XmcdEntry in a single pass over its lines. Lines
 * starting with '#' feed the header: a "# Track frame offsets:" line opens a list of bare-number
 * lines that becomes the offsets, and a "Disc length:" line gives the length. All other lines with
 * '=' become keyword values. The first line must carry the xmcd signature, and at least one offset
 * and a numeric disc length must be found, or parsing fails.
 */
package com.ixrovel.offlinefreedb.xmcd;

import com.ixrovel.offlinefreedb.exception.OfflineFreedbException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmcdUtil {
	private static final String SIGNATURE = "# xmcd";
	private static final String TRACK_FRAME_OFFSETS = "# Track frame offsets:";
	private static final Pattern DISC_LENGTH = Pattern.compile("^#\\s*Disc length:\\s*(\\d+)");
	private static final Pattern NUMBER = Pattern.compile("^#\\s*(\\d+)\\s*$");

	/**
	 * reads one xmcd entry
	 * 
	 * @param data the entry, UTF-8 encoded
	 * @throws OfflineFreedbException if data is no xmcd entry or its header numbers can't be read
	 */
	public static XmcdEntry parse(byte[] data) throws OfflineFreedbException {
		// Splitting on an optional carriage return accepts both LF and CRLF line endings.
		String[] lines = new String(data, StandardCharsets.UTF_8).split("\r?\n");
		// Only the first line is checked for the signature; the loop below still visits it, and
		// since it is no bare number it leaves readingOffsets false.
		if (!lines[0].startsWith(SIGNATURE)) {
			throw new OfflineFreedbException("no xmcd entry: " + lines[0]);
		}

		XmcdHeader header = new XmcdHeader();
		List<Integer> offsets = new ArrayList<>();
		Map<String, String> keywords = new LinkedHashMap<>();
		boolean readingOffsets = false;
		boolean discLengthRead = false;
		for (String line : lines) {
			if (line.startsWith("#")) {
				Matcher number = NUMBER.matcher(line);
				// A bare-number line counts as an offset only while the previous '#' line was the
				// heading or another offset; "#\t150" matches NUMBER, while a lone "#" does not
				// and so ends the list. A digit run beyond int range makes valueOf throw
				// NumberFormatException.
				if (readingOffsets && number.find()) {
					offsets.add(Integer.valueOf(number.group(1)));
					continue;
				}
				// Every '#' line that is not taken as an offset resets the flag, so only the lines
				// directly after the heading are collected.
				readingOffsets = line.startsWith(TRACK_FRAME_OFFSETS);
				Matcher discLength = DISC_LENGTH.matcher(line);
				// The pattern needs digits right after "Disc length:", so "Disc length: many
				// seconds" leaves discLengthRead false.
				if (discLength.find()) {
					header.discLength = Integer.parseInt(discLength.group(1));
					discLengthRead = true;
				}
			} else {
				int split = line.indexOf('=');
				// Splitting at the first '=' lets values contain '='; lines with no '=', or with
				// '=' first, are skipped.
				if (split > 0) {
					String keyword = line.substring(0, split);
					String value = line.substring(split + 1);
					String before = keywords.get(keyword);
					// Parts of a repeated keyword are joined with no separator, e.g.
					// "DTITLE=Sample Artist / " then "DTITLE=Exact Disc" gives "Sample Artist /
					// Exact Disc".
					keywords.put(keyword, before == null ? value : before + value);
				}
			}
		}
		if (offsets.isEmpty() || !discLengthRead) {
			throw new OfflineFreedbException("no track frame offsets or disc length in xmcd entry");
		}

		header.trackFrameOffsets = new int[offsets.size()];
		for (int i = 0; i < offsets.size(); i++) {
			header.trackFrameOffsets[i] = offsets.get(i);
		}
		XmcdEntry entry = new XmcdEntry();
		entry.header = header;
		entry.keywords = keywords;
		return entry;
	}
}
