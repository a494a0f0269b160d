/*
 * Tests KICACipher against Bouncy Castle and the JDK. Password-based SEED-CBC must round-trip and
 * match the PKCS#12 SHA-1 key and IV derivation. RSA OAEP output must decrypt under SunJCE. Block
 * sizes are reported per algorithm, and an unknown padding name is refused.
 */
package zenvetia.core.javax.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.junit.Test;

import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.provider.pbe.PBEKey;

public class KICACipherTest {

	@Test
	public void pbeSeedRoundTripManySalts() throws Exception {
		SecureRandom rnd = new SecureRandom();
		PBEKey key = new PBEKey("password".getBytes());
		byte[] data = "a PrivateKeyInfo stand-in".getBytes();
		// Separate encrypt and decrypt instances are set up again on every pass, so each pass also
		// checks that init replaces the previous salt's key and IV.
		KICACipher enc = KICACipher.getInstance("PBEwithSHA1andSEED-CBC", "ZenveTia_advance");
		KICACipher dec = KICACipher.getInstance("PBEwithSHA1andSEED-CBC", "ZenveTia_advance");
		for (int i = 0; i < 1000; i++) {
			byte[] salt = new byte[8];
			rnd.nextBytes(salt);
			// Each spec pairs a fresh 8-byte salt with 2048 iterations, and the same spec goes to
			// both ciphers; init mode 1 encrypts and mode 2 decrypts.
			PBEParameterSpec spec = new PBEParameterSpec(salt, 2048);
			enc.init(1, key, spec);
			byte[] c = enc.doFinal(data);
			dec.init(2, key, spec);
			assertArrayEquals(data, dec.doFinal(c));
		}
		// same bytes as the PKCS#12 (SHA-1) key and IV derivation of Bouncy Castle
		byte[] salt = new byte[8];
		rnd.nextBytes(salt);
		PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
		gen.init("password".getBytes(), salt, 2048);
		// Requesting 128 key bits and 128 IV bits gives a 16-byte SEED key and a 16-byte CBC IV,
		// so equal ciphertexts show that KICACipher derives the same bytes from password, salt and
		// count.
		ParametersWithIV kiv = (ParametersWithIV)gen.generateDerivedParameters(128, 128);
		Cipher bc = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(((KeyParameter)kiv.getParameters()).getKey(), "SEED"), new IvParameterSpec(kiv.getIV()));
		enc.init(1, key, new PBEParameterSpec(salt, 2048));
		assertArrayEquals(bc.doFinal(data), enc.doFinal(data));
	}

	@Test
	public void names() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		KICACipher oaep = KICACipher.getInstance("RSA-OAEPv2_1", "ZenveTia_advance");
		// The padding is set before init; because SunJCE's OAEPWithSHA-1AndMGF1Padding decrypts
		// the result, the output must use SHA-1 with MGF1.
		oaep.engineSetPadding("OAEP");
		oaep.init(1, kp.getPublic());
		Cipher jdk = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals("k".getBytes(), jdk.doFinal(oaep.doFinal("k".getBytes())));

		assertEquals(16, KICACipher.getInstance("ARIA", "ZenveTia_advance").getBlockSize());
		assertEquals(8, KICACipher.getInstance("DESede/CBC/PKCS5", "ZenveTia_advance").getBlockSize());
		assertEquals(0, KICACipher.getInstance("RSA", "ZenveTia_advance").getBlockSize());
		try {
			// The padding part of the transformation is checked in getInstance, so an unknown name
			// fails there with NoSuchPaddingException.
			KICACipher.getInstance("SEED/CBC/NOSUCH", "ZenveTia_advance");
			fail();
		} catch (NoSuchPaddingException e) {
		}
	}
}
