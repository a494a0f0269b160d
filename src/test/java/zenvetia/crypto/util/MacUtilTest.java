/*
 * Checks MacUtil's HMAC/SHA1 against a known answer for a 20-byte key of 0x0b over "Hi There". It
 * then shows that a key unwrapped by KMSecretKeyFactory gives the same MAC as the raw key. For
 * that, it writes a PKCS12 store to a temporary file and points the km.keystore system properties
 * at it before creating the factory.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import com.kica.km.api.KMSecretKey;
import com.kica.km.api.KMSecretKeyFactory;

public class MacUtilTest {

	private static final byte[] KEY = new byte[20];
	static {
		Arrays.fill(KEY, (byte)0x0b);
	}

	/**
	 * Calls init, update and doFinal in that order on a fresh MacUtil.
	 */
	private static byte[] rawMac(byte[] key) throws Exception {
		MacUtil mu = new MacUtil("HMAC/SHA1");
		mu.init(key);
		mu.update("Hi There".getBytes());
		return mu.doFinal();
	}

	@Test
	public void rfc2202() throws Exception {
		MacUtil mu = new MacUtil("HMAC/SHA1");
		assertEquals(20, mu.getMacLength());
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", Hex.toHexString(rawMac(KEY)));
	}

	@Test
	public void kmSecretKey() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name dn = new X500Name("CN=km");
		Date now = new Date();
		// The certificate is self-signed, with CN=km as both issuer and subject, and is valid for
		// 86400000 ms, one day.
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
				BigInteger.ONE, now, new Date(now.getTime() + 86400000L), dn, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("km", kp.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		File f = File.createTempFile("kmstore", ".p12");
		try {
			FileOutputStream out = new FileOutputStream(f);
			ks.store(out, "pw".toCharArray());
			out.close();
			// The properties are set before KMSecretKeyFactory.getInstance() so the factory can
			// find the store; they stay set for the rest of the JVM.
			System.setProperty("km.keystore", f.getPath());
			System.setProperty("km.keystore.password", "pw");

			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
			rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
			// The raw key is wrapped with the certificate's public key, so the factory must unwrap
			// it with the private key stored under alias "km".
			byte[] wrapped = rsa.doFinal(KEY);
			KMSecretKeyFactory factory = KMSecretKeyFactory.getInstance();
			KMSecretKey key = factory.unwrapSecretKey(wrapped, null, "km");
			assertArrayEquals(KEY, key.getEncoded());
			// 256 zero bytes, one block for the 2048-bit key, do not unwrap, and the factory
			// returns null instead of throwing.
			assertEquals(null, factory.unwrapSecretKey(new byte[256], null, "km"));

			MacUtil mu = new MacUtil("HMAC/SHA1");
			mu.init(key);
			assertEquals(20, mu.getMacLength());
			mu.update("Hi There".getBytes());
			// Key material from the factory must give exactly the MAC of the raw key.
			assertArrayEquals(rawMac(KEY), mu.doFinal());
		} finally {
			f.delete();
		}
	}
}
