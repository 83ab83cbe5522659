package com.ixrovel.offlinefreedb.xmcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixrovel.offlinefreedb.exception.OfflineFreedbException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Tests XmcdUtil.parse on a real test entry and on two inputs it must reject.
 */
public class XmcdUtilTest {

	@Test
	public void readsHeaderAndKeywords() throws Exception {
		// The same entry QueryTest packs into its dump.
		byte[] data = Files.readAllBytes(Paths.get(getClass().getResource("/freedb/jazz/0a025803").toURI()));
		XmcdEntry entry = XmcdUtil.parse(data);

		// One offset per track, each 32 frames later than a disc starting at frame 150.
		assertArrayEquals(new int[] {182, 7682, 22682}, entry.getHeader().getTrackFrameOffsets());
		assertEquals(602, entry.getHeader().getDiscLength());
		assertEquals("0a025803", entry.getKeywords().get("DISCID"));
		assertEquals("Track 3", entry.getKeywords().get("TTITLE2"));
	}

	@Test(expected = OfflineFreedbException.class)
	public void throwsOnDataThatIsNoXmcd() throws Exception {
		XmcdUtil.parse("This is no xmcd entry.\n".getBytes(StandardCharsets.UTF_8));
	}

	@Test(expected = OfflineFreedbException.class)
	public void throwsWhenDiscLengthCannotBeRead() throws Exception {
		// The offsets parse, but "many seconds" does not match the disc length pattern, so the
		// missing length is what makes parse throw.
		XmcdUtil.parse("# xmcd\n# Track frame offsets:\n#\t150\n#\n# Disc length: many seconds\n".getBytes(StandardCharsets.UTF_8));
	}
}
