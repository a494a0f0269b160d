/*
 * Pins the behaviour of the StringUtil text helpers: bounded replacement, fixed-width insert and
 * append with space padding, consuming extraction from the front of the held string, last-match
 * search, HTML escaping, 64-column line wrapping, and normalising compact time strings. Some
 * helpers are static. Others work on the string an instance holds and change it, so the order of
 * calls within a test matters.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void replaceDoesNotRescanInsertedText() {
		// Inserted text is not searched again, so "aXa" becomes "aaXaa" rather than looping on the
		// new "a"s.
		assertEquals("aaXaa", StringUtil.replace("aXa", "a", "aa"));
		// The fourth argument caps the number of replacements: two of the three "a"s become "b",
		// and a cap of 0 changes nothing.
		assertEquals("bba", StringUtil.replace("aaa", "a", "b", 2));
		assertEquals("aaa", StringUtil.replace("aaa", "a", "b", 0));
		assertNull(StringUtil.replace(null, "a", "b"));
		StringUtil su = new StringUtil("x.y.z");
		assertEquals("x::y::z", su.replace(".", "::"));
	}

	@Test
	public void insertAndAppendWithLength() {
		StringUtil su = new StringUtil();
		assertEquals("abXY", su.insertLeft("abcdef", 2, "XY"));
		// The first part is padded with spaces to width 4 ("ab  "), then only the first 2
		// characters of "XYZ" are added.
		assertEquals("ab  XY", su.insertLeftwithLength("ab", 4, "XYZ", 2));
		// "abc" is padded with one space to width 5, then "XY" is appended whole.
		assertEquals("abc XY", su.insertRight("abc", 5, "XY"));
		// The appended text is padded to the given width ("xy" plus 3 spaces) or cut to it ("xyz"
		// to "xy"). A null addition leaves the base unchanged.
		assertEquals("abxy   ", su.AppendwithLength("ab", "xy", 5));
		assertEquals("abxy", su.AppendwithLength("ab", "xyz", 2));
		assertEquals("ab", su.AppendwithLength("ab", null, 5));
		// The two-argument form pads the instance's own buffer, so "12" becomes "12 " at width 3.
		su.AppendwithLength("12", 3);
		assertEquals("12 ", su.toString());
	}

	@Test
	public void extractTakesFromTheFront() {
		StringUtil su = new StringUtil("abcdef");
		assertEquals("ab", su.extract(2));
		assertEquals("cdef", su.toString());
		// Asking for more than remains returns the rest. Once the text is used up, extract() gives
		// "" and the held value becomes null, while bextract leaves "" instead.
		assertEquals("cdef", su.extract(10));
		assertEquals("", su.extract());
		assertNull(su.toString());
		assertEquals("", su.extract(1));
		su = new StringUtil("abcdef");
		assertEquals("ab", su.bextract(2));
		assertEquals("cdef", su.bextract(10));
		assertEquals("", su.toString());
	}

	@Test
	public void findlastFindsTheLastMatch() {
		StringUtil su = new StringUtil("a.b.c");
		// Returns the index of the last match: 3 in "a.b.c", and 5 in "x.y.z.w" when the haystack
		// is passed explicitly.
		assertEquals(3, su.findlast(".".getBytes()));
		assertEquals(5, su.findlast("x.y.z.w".getBytes(), ".".getBytes()));
	}

	@Test
	public void htmlSpecialCharsRoundTrip() {
		String src = "<a href=\"x\">&lt;</a>";
		String esc = new StringUtil().htmlSpecialChars(src);
		// Existing entities are escaped again ("&lt;" becomes "&amp;lt;"), so unescaping restores
		// the source exactly.
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;lt;&lt;/a&gt;", esc);
		assertEquals(src, new StringUtil().unhtmlSpecialChars(esc));
	}

	@Test
	public void crlfInsertAndDelete() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 130; i++)
			sb.append((char) ('A' + i % 26));
		String body = sb.toString();
		String wrapped = StringUtil.insertCRLF(body);
		// 130 characters wrap as 64 + 64 + 2, with a newline after every line including the last.
		// Empty input stays empty, and in the header/footer form the markers sit outside the
		// wrapped body.
		assertEquals(body.substring(0, 64) + "\n" + body.substring(64, 128) + "\n" + body.substring(128) + "\n", wrapped);
		assertEquals("", StringUtil.insertCRLF(""));
		assertEquals("-H-\n" + body.substring(0, 64) + "\n" + body.substring(64, 128) + "\n" + body.substring(128) + "\n-F-",
				StringUtil.insertCRLF("-H-" + body + "-F-", "-H-", "-F-"));
		// Doubled CRLF pairs are removed entirely, giving back the unwrapped body.
		assertEquals(body, StringUtil.delCRLF(wrapped.replace("\n", "\r\n\r\n")));
	}

	@Test
	public void getTimeFillsSecondsAndOffset() {
		// Missing seconds become "00", and an offset of "+0900" or "+09" becomes "GMT+09:00". A
		// trailing "Z" maps to "GMT+00:00".
		assertEquals("010101120000GMT+09:00", StringUtil.getTime("0101011200+0900"));
		assertEquals("010101120000GMT+09:00", StringUtil.getTime("010101120000+09"));
		assertEquals("010101123456GMT-05:30", StringUtil.getTime("010101123456-0530"));
		assertEquals("010101120000GMT+00:00", StringUtil.getTime("0101011200Z"));
		assertEquals("010101123456GMT+00:00", StringUtil.getTime("010101123456Z"));
	}
}
