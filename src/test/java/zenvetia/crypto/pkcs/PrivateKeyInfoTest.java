package zenvetia.crypto.pkcs;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import zenvetia.Pki;
import zenvetia.core.javax.crypto.KICACipher;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

public class PrivateKeyInfoTest {

	private static final KeyPair KP = Pki.rsa();

	private static byte[] pkcs1() throws Exception
	{
		return org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(KP.getPrivate().getEncoded())
				.parsePrivateKey().toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	@Test
	public void encodesAsJdkPkcs8AndParsesBack() throws Exception
	{
		byte[] pkcs1 = pkcs1();
		PrivateKeyInfo pki = new PrivateKeyInfo(new AlgorithmId("1.2.840.113549.1.1.1"), pkcs1);
		assertArrayEquals(KP.getPrivate().getEncoded(), pki.encode());

		PrivateKeyInfo back = new PrivateKeyInfo(pki.encode());
		assertEquals("1.2.840.113549.1.1.1", back.getAlgorithmId().getOid());
		assertArrayEquals(pkcs1, back.getEncodedKey());
		assertNull(back.getRandom());

		byte[] ran = new byte[20];
		new SecureRandom().nextBytes(ran);
		back = new PrivateKeyInfo(new PrivateKeyInfo(new AlgorithmId("1.2.840.113549.1.1.1"), pkcs1, ran).encode());
		assertArrayEquals(ran, back.getRandom());
		assertArrayEquals(pkcs1, back.getEncodedKey());
	}

	@Test
	public void encryptsUnderPasswordWithPbeSeed() throws Exception
	{
		PrivateKeyInfo pki = new PrivateKeyInfo(new AlgorithmId("1.2.840.113549.1.1.1"), pkcs1());
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(pki.encrypt("pw"));
		AlgorithmId alg = epki.getEncryptionAlgorithm();
		assertEquals(KISAObjectIdentifiers.pbeWithSHA1AndSEED_CBC.getId(), alg.getOid());
		assertNull(epki.getAlgorithmIdPBES2());
		Vector params = ((Sequence) alg.getParameters()).getComponents();
		byte[] salt = ((OctetString) params.elementAt(0)).getBytes();
		int iterations = ((zenvetia.crypto.asn1.Integer) params.elementAt(1)).getInt();
		assertEquals(8, salt.length);
		assertEquals(2048, iterations);

		assertArrayEquals(pki.encode(), decrypt("pw", salt, iterations, epki.getEncryptedKey()));
		byte[] wrong;
		try {
			wrong = decrypt("px", salt, iterations, epki.getEncryptedKey());
		} catch (zenvetia.core.javax.crypto.BadPaddingException e) {
			wrong = null;
		}
		assertFalse(Arrays.equals(pki.encode(), wrong));
	}

	private static byte[] decrypt(String pw, byte[] salt, int iterations, byte[] enc) throws Exception
	{
		KICACipher c = KICACipher.getInstance("PBEwithSHA1andSEED-CBC", "ZenveTia_advance");
		c.init(2, new PBEKey(pw.getBytes()), new PBEParameterSpec(salt, iterations));
		return c.doFinal(enc);
	}

	@Test
	public void exposesPbes2Parameters() throws Exception
	{
		byte[] salt = new byte[8], iv = new byte[16];
		new SecureRandom().nextBytes(salt);
		new SecureRandom().nextBytes(iv);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("test1234".toCharArray(), salt, 2048, 128)).getEncoded();
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
		PBES2Parameters p = new PBES2Parameters(new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, 2048)),
				new EncryptionScheme(KISAObjectIdentifiers.id_seedCBC, new DEROctetString(iv)));
		byte[] der = new org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, p),
				seed.doFinal(KP.getPrivate().getEncoded())).getEncoded();

		// a first element before the algorithm is skipped; elements of other types are refused
		byte[] three = new DERSequence(new ASN1Encodable[] {new ASN1Integer(0), ASN1Sequence.getInstance(der).getObjectAt(0),
				ASN1Sequence.getInstance(der).getObjectAt(1)}).getEncoded();
		assertArrayEquals(salt, new EncryptedPrivateKeyInfo(three).getAlgorithmIdPBES2().getSalt());
		try {
			new EncryptedPrivateKeyInfo(new DERSequence(new ASN1Encodable[] {new DEROctetString(iv), new DEROctetString(iv)}).getEncoded());
			fail();
		} catch (zenvetia.crypto.asn1.Asn1Exception expected) {
		}

		AlgorithmIdPBES2 a = new EncryptedPrivateKeyInfo(der).getAlgorithmIdPBES2();
		assertArrayEquals(salt, a.getSalt());
		assertEquals(2048, a.getIterationCount());
		key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("test1234".toCharArray(), a.getSalt(), a.getIterationCount(), 8 * a.getDKLen())).getEncoded();
		seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(a.getIV()));
		assertArrayEquals(KP.getPrivate().getEncoded(), seed.doFinal(a.getEncryptedKey()));
	}
}
