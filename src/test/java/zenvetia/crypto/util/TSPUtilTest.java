package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.Base64;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tsa.StandInTSA;

public class TSPUtilTest {

	/**
	 * Expected hex of the message imprint that TSPUtil's default hash produces for "hello".
	 */
	private static final String SHA1_HELLO = "aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d";
	private static StandInTSA tsa;
	private static String url;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		tsa = new StandInTSA();
		// Port 0 lets the OS pick a free port, and the chosen port is returned for the URLs below.
		port = tsa.start(0);
		url = "http://127.0.0.1:" + port + "/tsa";
	}

	@AfterClass
	public static void stop() throws Exception {
		tsa.stop();
	}

	/**
	 * Switches a TSPUtil to the RFC 3161 request format and returns it, so it can wrap a
	 * constructor inline.
	 */
	private static TSPUtil rfc(TSPUtil t) {
		t.setRFCType("rfc3161");
		return t;
	}

	/** HTTP RFC 3161: the getters agree with Bouncy Castle's reading of the token */
	@Test
	public void httpTokenAndGetters() throws Exception {
		TSPUtil t = rfc(new TSPUtil(url, "user", "pass"));
		String token = t.getTimeStamp("hello");
		// The error message is the assertion text, so a failed request shows why.
		assertNotNull(t.getErrorMsg(), token);
		CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(token));
		TimeStampTokenInfo info = new org.bouncycastle.tsp.TimeStampToken(cms).getTimeStampInfo();

		assertEquals(SHA1_HELLO, Hex.toHexString(t.getTSTInfoHashedBytes()));
		String gt = info.toASN1Structure().getGenTime().getTimeString();
		// getGTimeWithz returns the TSTInfo genTime string as is, and getGTime returns its first
		// 14 characters (yyyyMMddHHmmss). getLTime must also be 14 digits.
		assertEquals(gt, t.getGTimeWithz());
		assertEquals(gt.substring(0, 14), t.getGTime());
		assertTrue(t.getLTime().matches("\\d{14}"));
		assertNotNull(t.getTime());
		assertEquals(info.getSerialNumber().intValue(), t.getSerialNumber());
		// The message digest getters expose the SHA-256 digest of the token's signed content (the
		// encoded TSTInfo), as raw bytes, Base64 and upper-case hex.
		byte[] md = MessageDigest.getInstance("SHA-256").digest((byte[]) cms.getSignedContent().getContent());
		assertArrayEquals(md, t.getMessageDigest());
		assertEquals(Base64.getEncoder().encodeToString(md), t.getBase64MessageDigest());
		assertEquals(Hex.toHexString(md).toUpperCase(), t.getHexMessageDigest());
	}

	/** getTimeStamp(InputStream) with SHA-256, and getCallCertificate */
	@Test
	public void streamSha256AndCallCertificate() throws Exception {
		TSPUtil t = rfc(new TSPUtil(url, "user", "pass"));
		// With "sha256" the imprint becomes the SHA-256 digest of the streamed bytes.
		t.setHashAlgorithms("sha256");
		assertNotNull(t.getErrorMsg(), t.getTimeStamp(new ByteArrayInputStream("hello".getBytes())));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("hello".getBytes()), t.getTSTInfoHashedBytes());

		TSPUtil c = rfc(new TSPUtil(url, "user", "pass"));
		assertNotNull(c.getErrorMsg(), c.getCallCertificate("hello"));
		assertEquals(SHA1_HELLO, Hex.toHexString(c.getTSTInfoHashedBytes()));
		assertNotNull(c.getMessageDigest());
	}

	/** TCP with RFC 3161, the default (version 0) protocol and the socket:// URL */
	@Test
	public void tcp() {
		TSPUtil[] all = {rfc(new TSPUtil("127.0.0.1", port, "user", "pass")),
				new TSPUtil("127.0.0.1", port, "user", "pass"),
				rfc(new TSPUtil("socket://127.0.0.1:" + port, "user", "pass"))};
		for (TSPUtil t : all) {
			assertNotNull(t.getErrorMsg(), t.getTimeStamp("hello"));
			assertEquals(SHA1_HELLO, Hex.toHexString(t.getTSTInfoHashedBytes()));
		}
	}

	/** a token verifies; a changed byte in the TSTInfo or in the signature, or garbage, does not */
	@Test
	public void verifyToken() {
		String token = rfc(new TSPUtil(url, "user", "pass")).getTimeStamp("hello");
		assertTrue(new TSPUtil(token).verifyTimeStampToken());

		byte[] der = Base64.getDecoder().decode(token);
		// Flipping one bit at the imprint changes the TSTInfo. Flipping the last byte lands in the
		// signature. Both copies must fail verification with a message.
		int imprint = indexOf(der, Hex.decode(SHA1_HELLO));
		for (int i : new int[] {imprint, der.length - 1}) {
			byte[] bad = der.clone();
			bad[i] ^= 1;
			TSPUtil v = new TSPUtil(bad);
			assertFalse(v.verifyTimeStampToken());
			assertNotNull(v.getErrorMsg());
		}
		// "AAAA" is valid Base64 but not a token, so decoding fails with the decode error text.
		TSPUtil g = new TSPUtil("AAAA");
		assertFalse(g.verifyTimeStampToken());
		assertEquals("Failed to decode the time-stamp token.", g.getErrorMsg("2"));
	}

	/** no TSA listening, a TSA on another address, a rejecting TSA: null and an error, no hang */
	@Test(timeout = 30000)
	public void failures() throws Exception {
		int closed;
		// Binding then closing gives a port that is very likely free, so the connection below is
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		TSPUtil t = rfc(new TSPUtil("http://127.0.0.1:" + closed + "/tsa", "user", "pass"));
		assertNull(t.getTimeStamp("hello"));
		assertEquals("No response was received from the TSA server.", t.getErrorMsg("2"));

		// the stand-in listens on 127.0.0.1 only, so the request must go to the server given
		assertNull(rfc(new TSPUtil("127.0.0.2", port, "user", "pass")).getTimeStamp("hello"));

		// The reject flag is restored in finally so the other tests still get tokens from the
		// shared TSA.
		tsa.setReject(true);
		try {
			TSPUtil r = rfc(new TSPUtil(url, "user", "pass"));
			assertNull(r.getTimeStamp("hello"));
			assertEquals("rejection", r.getErrorMsg());
		} finally {
			tsa.setReject(false);
		}
	}

	/**
	 * Plain forward search that returns the first offset where b occurs in a, or -1.
	 */
	private static int indexOf(byte[] a, byte[] b) {
		outer: for (int i = 0; i + b.length <= a.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
