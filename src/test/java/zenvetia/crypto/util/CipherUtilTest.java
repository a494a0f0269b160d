package zenvetia.crypto.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import com.kica.km.api.KMPrivateKey;
import com.kica.km.api.KMSecretKey;
import com.kica.km.api.KMSecretKeyFactory;

import zenvetia.Pki;
import zenvetia.crypto.pkcs.PrivateKeyInfo;

public class CipherUtilTest {

	static final BouncyCastleProvider BC = new BouncyCastleProvider();
	static final byte[] K = "0123456789012345".getBytes();
	static final byte[] IV = "fedcba9876543210".getBytes();
	static final byte[] D = "data to encrypt, longer than one block".getBytes();
	static KeyPair kp;
	static byte[] cert;

	@BeforeClass
	public static void keys() throws Exception
	{
		kp = Pki.rsa();
		cert = Pki.cert("CN=Hong Gildong,OU=personal,O=Test,C=KR", kp, null, kp.getPrivate(), 1, false, -1, null, null).getEncoded();
	}

	static byte[] bc(String alg, byte[] key, byte[] iv, byte[] data) throws Exception
	{
		Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5Padding", BC);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	@Test
	public void symmetric() throws Exception
	{
		// encryptInit() makes a new random key each time, not a built-in one
		CipherUtil cu = new CipherUtil();
		byte[] rk = cu.encryptInit();
		assertEquals(16, rk.length);
		assertFalse(Arrays.equals(K, rk));
		assertFalse(Arrays.equals(rk, new CipherUtil().encryptInit()));
		byte[] c = cu.encryptUpdate(D);
		cu = new CipherUtil();
		assertTrue(cu.decryptInit(rk));
		assertArrayEquals(D, cu.decryptUpdate(c));
		cu = new CipherUtil();
		assertTrue(cu.encryptInitBySeed(K));
		c = cu.encryptUpdate(D);
		assertArrayEquals(bc("SEED", K, K, D), c);
		cu = new CipherUtil();
		assertTrue(cu.decryptInit(K));
		assertArrayEquals(D, cu.decryptUpdate(c));

		String[][] algs = {{"SEED/CBC/PKCS5", "SEED"}, {"ARIA", "ARIA"}, {"AES/CBC/PKCS5", "AES"}};
		for (String[] a : algs) {
			cu = new CipherUtil(a[0]);
			assertTrue(cu.encryptInit(K, IV));
			c = cu.encryptUpdate(D);
			assertArrayEquals(a[0], bc(a[1], K, IV, D), c);
			cu = new CipherUtil(a[0]);
			assertTrue(cu.decryptInit(K, IV));
			assertArrayEquals(D, cu.decryptUpdate(c));
		}

		// raw 24-byte DESede key: default IV "01234567"
		byte[] k24 = "012345678901234567890123".getBytes();
		cu = new CipherUtil("DESede/CBC/PKCS5");
		assertTrue(cu.encryptInitBySeed(k24));
		c = cu.encryptUpdate(D);
		assertArrayEquals(bc("DESede", k24, "01234567".getBytes(), D), c);
		cu = new CipherUtil("DESede/CBC/PKCS5");
		assertTrue(cu.decryptInit(k24));
		assertArrayEquals(D, cu.decryptUpdate(c));

		// structured key 01 || key || iv = SEED with that key and IV
		byte[] sk = new byte[33];
		sk[0] = 1;
		System.arraycopy(K, 0, sk, 1, 16);
		System.arraycopy(IV, 0, sk, 17, 16);
		cu = new CipherUtil();
		assertTrue(cu.encryptInitBySeed(sk));
		c = cu.encryptUpdate(D);
		assertArrayEquals(bc("SEED", K, IV, D), c);
		cu = new CipherUtil();
		assertTrue(cu.decryptInit(sk));
		assertArrayEquals(D, cu.decryptUpdate(c));

		cu = new CipherUtil();
		assertFalse(cu.encryptInitBySeed(Arrays.copyOf(K, 15)));
		assertEquals("Error_0094", cu.errorCode);
	}

	@Test
	public void streams() throws Exception
	{
		byte[] d = new byte[2500];
		new SecureRandom().nextBytes(d);
		File enc = File.createTempFile("h6-", ".enc"), dec = File.createTempFile("h6-", ".dec");
		try {
			CipherUtil cu = new CipherUtil();
			cu.encryptInitBySeed(K);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(cu.encryptUpdate(new ByteArrayInputStream(d), out));
			assertEquals(2544, out.size());
			assertTrue(cu.encryptUpdate(new ByteArrayInputStream(d), enc.getPath()));
			assertArrayEquals(out.toByteArray(), Files.readAllBytes(enc.toPath()));
			cu = new CipherUtil();
			cu.decryptInit(K);
			assertTrue(cu.decryptUpdate(new FileInputStream(enc), dec.getPath()));
			assertArrayEquals(d, Files.readAllBytes(dec.toPath()));

			// streams whose reads stop short: the same pieces as from one whole stream
			cu = new CipherUtil();
			cu.encryptInitBySeed(K);
			ByteArrayOutputStream out2 = new ByteArrayOutputStream();
			assertTrue(cu.encryptUpdate(new SequenceInputStream(new ByteArrayInputStream(d, 0, 700), new ByteArrayInputStream(d, 700, 1800)), out2));
			assertArrayEquals(out.toByteArray(), out2.toByteArray());
			byte[] e = out.toByteArray();
			cu = new CipherUtil();
			cu.decryptInit(K);
			assertTrue(cu.decryptUpdate(new SequenceInputStream(new ByteArrayInputStream(e, 0, 1000), new ByteArrayInputStream(e, 1000, e.length - 1000)), dec.getPath()));
			assertArrayEquals(d, Files.readAllBytes(dec.toPath()));

			// DESede: 8-byte blocks, so each 1024-byte piece grows to 1032
			byte[] k24 = "012345678901234567890123".getBytes();
			cu = new CipherUtil("DESede/CBC/PKCS5");
			assertTrue(cu.encryptInitBySeed(k24));
			out.reset();
			assertTrue(cu.encryptUpdate(new ByteArrayInputStream(d), out));
			assertEquals(2520, out.size());
			cu = new CipherUtil("DESede/CBC/PKCS5");
			assertTrue(cu.decryptInit(k24));
			assertTrue(cu.decryptUpdate(new ByteArrayInputStream(out.toByteArray()), dec.getPath()));
			assertArrayEquals(d, Files.readAllBytes(dec.toPath()));
		} finally {
			enc.delete();
			dec.delete();
		}
	}

	@Test
	public void strings() throws Exception
	{
		// the key comes from the system properties, not the built-in "0123456789012345"
		String s = CipherUtil.encryptString("hello");
		assertNotEquals("MOj2DSxjvRIDpa4o378upA==", s);
		assertEquals("hello", CipherUtil.decryptString(s));
		assertEquals("secret", CipherUtil.envDecrypt(CipherUtil.envEncrypt("secret")));
		// the JVM sets user.timezone at its first date use; the key must not change with it
		String zone = System.getProperty("user.timezone");
		try {
			System.clearProperty("user.timezone");
			s = CipherUtil.encryptString("hello");
			System.setProperty("user.timezone", TimeZone.getDefault().getID());
			assertEquals("hello", CipherUtil.decryptString(s));
		} finally {
			if (zone == null)
				System.clearProperty("user.timezone");
			else
				System.setProperty("user.timezone", zone);
		}
	}

	@Test
	public void rsa() throws Exception
	{
		byte[] pkcs8 = kp.getPrivate().getEncoded();
		assertArrayEquals(D, CipherUtil.decryptRSA(pkcs8, CipherUtil.encryptRSA(cert, D)));
		assertArrayEquals(D, CipherUtil.decryptRSA(pkcs8, CipherUtil.encryptRSA(new CertUtil(cert), D)));
		// too long for an RSA-2048 key: null, not an exception
		assertNull(CipherUtil.encryptRSA(cert, new byte[300]));
		assertNull(CipherUtil.encryptRSA(new CertUtil(cert), new byte[300]));

		CipherUtil cu = new CipherUtil("RSA-OAEPv2_1");
		assertTrue(cu.encryptInit(cert));
		byte[] c = cu.encryptUpdate(D);
		Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		oaep.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals(D, oaep.doFinal(c));
		cu = new CipherUtil("RSA-OAEPv2_1");
		assertTrue(cu.decryptInit(kp.getPrivate()));
		assertArrayEquals(D, cu.decryptUpdate(c));
	}

	/** KeyUtil through CipherUtil: both encrypted-key schemes, DER and PEM */
	@Test
	public void encryptedKeys() throws Exception
	{
		byte[] pkcs8 = kp.getPrivate().getEncoded();
		byte[] v10 = Pki.pbes2(pkcs8, "test1234");
		byte[] pem = ("-----BEGIN ENCRYPTED PRIVATE KEY-----\n"
				+ java.util.Base64.getMimeEncoder().encodeToString(v10) + "\n-----END ENCRYPTED PRIVATE KEY-----\n").getBytes();
		byte[] pki = new PrivateKeyInfo(pkcs8).encrypt("test1234");
		String b64 = CipherUtil.encryptRSA(cert, D);
		for (byte[] enc : new byte[][] {v10, pem, pki}) {
			assertArrayEquals(D, CipherUtil.decryptRSA(enc, "test1234", b64));
			assertNull(CipherUtil.decryptRSA(enc, "wrong", b64));
			assertArrayEquals(pkcs8, new KeyUtil(enc).getPrivateKey("test1234").getEncoded());
		}
		assertArrayEquals(D, CipherUtil.decryptEncPassRSA(v10, CipherUtil.envEncrypt("test1234"), b64));
	}

	@Test
	public void km() throws Exception
	{
		File ks = File.createTempFile("h6-", ".p12");
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			X509Certificate x = (X509Certificate)java.security.cert.CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(cert));
			store.setKeyEntry("km", kp.getPrivate(), "pw".toCharArray(), new Certificate[] {x});
			FileOutputStream out = new FileOutputStream(ks);
			store.store(out, "pw".toCharArray());
			out.close();
			System.setProperty(KMPrivateKey.KEYSTORE, ks.getPath());
			System.setProperty(KMPrivateKey.PASSWORD, "pw");

			Cipher wrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			wrap.init(Cipher.ENCRYPT_MODE, kp.getPublic());
			KMSecretKey key = KMSecretKeyFactory.getInstance().unwrapSecretKey(wrap.doFinal(K), IV, "km");
			CipherUtil cu = new CipherUtil("SEED/CBC/PKCS5");
			cu.init(CipherUtil.ENCRYPT_MODE, key);
			byte[] c = cu.doFinal(D);
			assertArrayEquals(bc("SEED", K, IV, D), c);
			cu = new CipherUtil("SEED/CBC/PKCS5");
			cu.init(CipherUtil.DECRYPT_MODE, key);
			assertArrayEquals(D, cu.doFinal(c));

			// the OAEP name is asymmetric too: the KM RSA cipher
			for (String alg : new String[] {"RSA", "RSA-OAEPv2_1"}) {
				cu = new CipherUtil(alg);
				cu.init(CipherUtil.ENCRYPT_MODE, cert);
				c = cu.doFinal(D);
				cu = new CipherUtil(alg);
				cu.init(CipherUtil.DECRYPT_MODE, new KMPrivateKey("km"));
				assertArrayEquals(alg, D, cu.doFinal(c));
			}
		} finally {
			ks.delete();
		}
	}
}
