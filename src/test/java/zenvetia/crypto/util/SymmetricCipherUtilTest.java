/*
 * Checks SymmetricCipherUtil's default cipher against Bouncy Castle's SEED/CBC/PKCS5Padding, with
 * the 16-byte key also used as the IV. It also checks that one-shot and streamed encryption give
 * identical bytes and that decryption restores the input. It covers how a null key is reported,
 * and the output lengths and variability of RandomUtil.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class SymmetricCipherUtilTest {

	private static final byte[] K = "0123456789012345".getBytes();

	@Test
	public void seedRoundTrip() throws Exception {
		byte[] d = "twenty bytes of data".getBytes();
		SymmetricCipherUtil enc = new SymmetricCipherUtil();
		// The JCE reference below uses K as the key and as the IV. This equality is what ties the
		// default mode and IV down.
		assertTrue(enc.encryptInit(K));
		byte[] c = enc.encryptFinal(d);
		Cipher bc = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(K, "SEED"), new IvParameterSpec(K));
		assertArrayEquals(bc.doFinal(d), c);
		// 20 bytes of input pad up to two 16-byte SEED blocks, so 32 bytes.
		assertEquals(32, c.length);

		// update + flush gives the same bytes
		assertTrue(enc.encryptInit(K));
		// The update returns only the one complete block (16 bytes). encryptFinal() then flushes
		// the padded remainder as the second block.
		byte[] head = enc.encryptUpdate(d);
		byte[] tail = enc.encryptFinal();
		assertEquals(16, head.length);
		assertEquals(16, tail.length);
		assertArrayEquals(c, org.bouncycastle.util.Arrays.concatenate(head, tail));

		SymmetricCipherUtil dec = new SymmetricCipherUtil();
		// Passing null as the second argument still decrypts c, so the IV matches the one used in
		// encryptInit.
		assertTrue(dec.decryptInit(K, null));
		assertArrayEquals(d, dec.decryptUpdate(c));
	}

	@Test
	public void nullKey() {
		SymmetricCipherUtil u = new SymmetricCipherUtil();
		assertFalse(u.encryptInit(null));
		// A null key makes init return false and leaves an error whose text equals CommonLog's
		// entry for that code in language "2".
		assertEquals(new CommonLog().convertLogLang("Error_00194", "2"), u.getErrorMsg("2"));
		assertFalse(u.decryptInit(null, null));
	}

	@Test
	public void randomLengthsDiffer() {
		byte[] a = RandomUtil.genRand(16);
		assertEquals(16, a.length);
		RandomUtil ru = new RandomUtil();
		byte[] b = ru.generate();
		// The no-argument generate() gives 20 bytes, and two calls differ.
		assertEquals(20, b.length);
		assertFalse(java.util.Arrays.equals(b, ru.generate()));
		assertFalse(java.util.Arrays.equals(a, RandomUtil.genRand(16)));
	}
}
