/*
 * Checks MDUtil against known digest outputs for SHA1, SHA-256, MD5 and HAS160, and checks that
 * piecewise hashing matches one-shot hashing. It also covers the Base64 output modes, the file
 * update path, getDBHash and the failure on unknown algorithm names.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class MDUtilTest {

	/**
	 * Hashes the platform-default bytes of data and returns lowercase hex.
	 */
	private static String hex(String alg, String data) throws Exception {
		return Hex.toHexString(new MDUtil(alg).digest(data.getBytes()));
	}

	@Test
	public void knownVectors() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex("SHA1", "abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex("SHA-256", "abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex("MD5", "abc"));
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hex("HAS160", "abc"));
		assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", hex("HAS160", ""));
		assertEquals("4872bcbc4cd0f0a9dc7c2f7045e5b43b6c830db8", hex("HAS160", "a"));
		assertEquals("2338dbc8638d31225f73086246ba529f96710bc6", hex("HAS160", "message digest"));
		// HAS-160 over more than one block, fed in pieces
		MDUtil md = new MDUtil("HAS160");
		byte[] big = new byte[1000];
		// Offset 300 is 4×64 + 44, so the stream picks up in the middle of a 64-byte block.
		md.update(big, 0, 300);
		md.update(new ByteArrayInputStream(big, 300, 700));
		assertArrayEquals(new MDUtil("HAS160").digest(big), md.digest());
	}

	@Test
	public void base64Modes() throws Exception {
		byte[] sha1 = Hex.decode("a9993e364706816aba3e25717850c26c9cd0d89d");
		String b64 = Base64Util.encode(sha1);
		assertEquals(b64, MDUtil.digest("SHA1", "abc".getBytes()));
		// With true as the second argument, digest returns the Base64 text as bytes instead of the
		// raw digest.
		assertEquals(b64, new String(new MDUtil("SHA1", true).digest("abc".getBytes())));

		File src = File.createTempFile("mdutil", ".in");
		File dest = File.createTempFile("mdutil", ".out");
		try {
			Files.write(src.toPath(), "abc".getBytes());
			MDUtil mu = new MDUtil(true);
			// update with two paths hashes the source and writes the Base64 digest to the
			// destination; digest() afterwards returns the same text.
			mu.update(src.getPath(), dest.getPath());
			assertEquals(b64, new String(mu.digest()));
			assertEquals(b64, new String(Files.readAllBytes(dest.toPath())));
		} finally {
			src.delete();
			dest.delete();
		}

		// getDBHash is expected to SHA-1 the 16 zero bytes followed by the 12 bytes of its
		// argument, 28 bytes in all, and return the result in Base64.
		byte[] in = new byte[16 + 12];
		System.arraycopy("200301010101".getBytes(), 0, in, 16, 12);
		assertEquals(Base64Util.encode(java.security.MessageDigest.getInstance("SHA-1").digest(in)), MDUtil.getDBHash("200301010101"));
	}

	@Test
	public void unknownAlgorithm() throws Exception {
		try {
			new MDUtil("NOSUCH");
			fail();
		} catch (NoSuchAlgorithmException e) {
		}
		try {
			MDUtil.digest("NOSUCH", new byte[1]);
			fail();
		} catch (NoSuchAlgorithmException e) {
		}
	}
}
