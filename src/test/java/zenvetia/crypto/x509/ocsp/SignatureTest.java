package zenvetia.crypto.x509.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPRequest;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

import zenvetia.Pki;

public class SignatureTest {

	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	/** PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC) EncryptedPrivateKeyInfo under password pw, as PEM */
	private static String encryptedKey(KeyPair kp, String pw) throws Exception {
		byte[] salt = new byte[8], iv = new byte[16];
		new SecureRandom().nextBytes(salt);
		new SecureRandom().nextBytes(iv);
		byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 2048, 128)).getEncoded();
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "SEED"), new IvParameterSpec(iv));
		PBES2Parameters p = new PBES2Parameters(
				new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, 2048, 16,
						new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE))),
				new EncryptionScheme(KISAObjectIdentifiers.id_seedCBC, new DEROctetString(iv)));
		return pem("ENCRYPTED PRIVATE KEY", new EncryptedPrivateKeyInfo(
				new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, p), c.doFinal(kp.getPrivate().getEncoded())).getEncoded());
	}

	/**
	 * SEQ{AlgorithmId, BIT STRING, [0]{SEQ{cert}}}: SHA256withRSA, or SHA1withRSA for a SHA1withRSA
	 * certificate; the JDK verifies the signature over the TBSRequest and the certificate comes back.
	 */
	@Test
	public void signsTbsRequest() throws Exception {
		KeyPair kp = Pki.rsa();
		long now = System.currentTimeMillis();
		String key = encryptedKey(kp, "test1234");
		String[][] algs = {{"SHA256withRSA", "1.2.840.113549.1.1.11"}, {"SHA1withRSA", "1.2.840.113549.1.1.5"}};
		for (String[] alg : algs) {
			X500Name name = new X500Name("CN=Hong Gildong,OU=personal,O=Test,C=KR");
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.TEN, new Date(now - Pki.DAY), new Date(now + Pki.DAY), name, kp.getPublic())
					.build(new JcaContentSignerBuilder(alg[0]).build(kp.getPrivate())));
			byte[] tbs = OCSPRequest.getInstance(new OCSPReqBuilder().addRequest(new CertificateID(
					new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					new JcaX509CertificateHolder(cert), BigInteger.TEN)).build().getEncoded()).getTbsRequest().getEncoded();

			byte[] der = new Signature(new TBSRequest(tbs), key, "test1234", pem("CERTIFICATE", cert.getEncoded())).encode();

			org.bouncycastle.asn1.ocsp.Signature s = org.bouncycastle.asn1.ocsp.Signature.getInstance(der);
			assertEquals(alg[1], s.getSignatureAlgorithm().getAlgorithm().getId());
			java.security.Signature v = java.security.Signature.getInstance(alg[0]);
			v.initVerify(cert.getPublicKey());
			v.update(tbs);
			assertTrue(alg[0], v.verify(s.getSignature().getOctets()));
			assertEquals(1, s.getCerts().size());
			assertArrayEquals(cert.getEncoded(), s.getCerts().getObjectAt(0).toASN1Primitive().getEncoded());
		}
	}
}
