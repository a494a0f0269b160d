/*
 * Drives PKCS7Util over signed, detached, enveloped and signed-and-enveloped messages, most built
 * with Bouncy Castle from the keys and certificates of the Directory test PKI. pki() runs once
 * first and fills the shared statics signed, detached and encKey, and the directory dir that
 * file(...) writes inputs into. Tests call a verify variant and then read its results, such as the
 * content, signer certificates or signing times, from the same object. The subclass P exposes the
 * error code a failing call leaves behind. The last two tests go beneath PKCS7Util to the
 * SignedData, SignerInfo and Signer classes.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.Directory;
import zenvetia.Pki;
import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs.PrivateKeyInfo;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;

public class PKCS7UtilTest {

	/**
	 * The provider instance is passed straight to each builder and cipher, so it need not be
	 * registered in the JVM.
	 */
	static final BouncyCastleProvider BC = new BouncyCastleProvider();
	/**
	 * The 42 bytes fill three 16-byte cipher blocks once padded, so CBC decryption crosses block
	 * boundaries.
	 */
	static final byte[] DATA = "PKCS#7 test content, longer than one block".getBytes();
	static final String PW = "test1234";
	/**
	 * Written once in pki() and only read by the tests.
	 */
	static byte[] signed, detached, encKey;
	static File dir;

	/** PKCS7Util with its error state readable */
	static class P extends PKCS7Util {
		/**
		 * Returns the code that the last failing call stored in the inherited field.
		 */
		String code() { return errorCode; }
	}

	@BeforeClass
	public static void pki() throws Exception
	{
		Directory.start();
		// The boolean chooses attached content for signed and none for detached; both sign DATA
		// with the user key and the signing certificate.
		signed = Pki.signed(DATA, true, Directory.userKeys.getPrivate(), Directory.sign);
		detached = Pki.signed(DATA, false, Directory.userKeys.getPrivate(), Directory.sign);
		// The user's private key wrapped as PrivateKeyInfo and encrypted under PW; tests pass it
		// with PW to open enveloped messages.
		encKey = new PrivateKeyInfo(Directory.userKeys.getPrivate().getEncoded()).encrypt(PW);
		dir = Files.createTempDirectory("p7").toFile();
	}

	/**
	 * Writes b to name inside dir, replacing any earlier file of that name, and returns its path.
	 */
	static String file(String name, byte[] b) throws Exception
	{
		File f = new File(dir, name);
		Files.write(f.toPath(), b);
		return f.getPath();
	}

	/**
	 * Encrypts DATA by RSA key transport for the holder of Directory.km, with alg choosing the
	 * content cipher, and returns the DER ContentInfo.
	 */
	static byte[] enveloped(ASN1ObjectIdentifier alg) throws Exception
	{
		CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
		g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(Directory.km).setProvider(BC));
		return g.generate(new CMSProcessableByteArray(DATA), new JceCMSContentEncryptorBuilder(alg).setProvider(BC).build())
				.toASN1Structure().getEncoded(ASN1Encoding.DER);
	}

	static byte[] seed(byte[] key, byte[] iv, byte[] data) throws Exception
	{
		// Used both for the content and, in signedAndEnveloped, for the signature value.
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/** V9: RFC 2315 SignedAndEnvelopedData, SEED-CBC, the signature encrypted with the content key */
	static byte[] signedAndEnveloped() throws Exception
	{
		// A fresh random content key and IV on each call, so two calls give different bytes.
		byte[] cek = new byte[16], iv = new byte[16];
		new SecureRandom().nextBytes(cek);
		new SecureRandom().nextBytes(iv);
		X509Certificate sign = Directory.sign;
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, Directory.km.getPublicKey());
		IssuerAndSerialNumber ias = new IssuerAndSerialNumber(X500Name.getInstance(sign.getIssuerX500Principal().getEncoded()),
				sign.getSerialNumber());
		AlgorithmIdentifier rsaAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
		// The signature is computed over the DER SET encoding of these attributes, which is what a
		// verifier hashes after checking the messageDigest value against DATA.
		DERSet attrs = new DERSet(new ASN1Encodable[] {
			new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)),
			new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))),
			new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(MessageDigest.getInstance("SHA-256").digest(DATA))))});
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(Directory.userKeys.getPrivate());
		s.update(attrs.getEncoded(ASN1Encoding.DER));
		// A version 1 signer info that names the signer by issuer and serial and holds the
		// attributes under implicit tag [0].
		DERSequence si = new DERSequence(new ASN1Encodable[] {new ASN1Integer(1), ias, sha256, new DERTaggedObject(false, 0, attrs),
			rsaAlg, new DEROctetString(seed(cek, iv, s.sign()))});
		// A version 0 recipient info that carries the content key encrypted under the km
		// certificate's RSA key.
		DERSequence ri = new DERSequence(new ASN1Encodable[] {new ASN1Integer(0), ias, rsaAlg, new DEROctetString(rsa.doFinal(cek))});
		// The content algorithm identifier carries the IV as an OCTET STRING parameter, and the
		// encrypted DATA sits under implicit tag [0].
		DERSequence eci = new DERSequence(new ASN1Encodable[] {CMSObjectIdentifiers.data,
			new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.410.200004.1.4"), new DEROctetString(iv)),
			new DERTaggedObject(false, 0, new DEROctetString(seed(cek, iv, DATA)))});
		// Version 1, then recipients, digest algorithms, the encrypted content, the signing
		// certificate under implicit [0], and the signer infos.
		DERSequence sed = new DERSequence(new ASN1Encodable[] {new ASN1Integer(1), new DERSet(ri), new DERSet(sha256), eci,
			new DERTaggedObject(false, 0, new DERSet(org.bouncycastle.asn1.x509.Certificate.getInstance(sign.getEncoded()))),
			new DERSet(si)});
		return new ContentInfo(PKCSObjectIdentifiers.signedAndEnvelopedData, sed).getEncoded(ASN1Encoding.DER);
	}

	@Test
	public void types() throws Exception
	{
		PKCS7Util p = new PKCS7Util();
		// Expected type codes: 1 for signed data, also from PEM text; 2 for enveloped; 3 for
		// signed and enveloped; -1 for a valid ContentInfo of another type; 0 for bytes that do
		// not parse.
		assertEquals(1, p.getPKCS7Type(signed));
		assertEquals(1, p.getPKCS7Type(Pki.pem("PKCS7", signed).getBytes()));
		assertEquals(2, p.getPKCS7Type(enveloped(CMSAlgorithm.SEED_CBC)));
		assertEquals(3, p.getPKCS7TypeFile(file("sae.der", signedAndEnveloped())));
		assertEquals(-1, p.getPKCS7Type(new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(DATA)).getEncoded()));
		byte[] random = new byte[64];
		new SecureRandom().nextBytes(random);
		// 0x02 is the DER INTEGER tag, so the bytes cannot open with the SEQUENCE a ContentInfo
		// needs.
		random[0] = 0x02;
		assertEquals(0, p.getPKCS7Type(random));
	}

	@Test
	public void attached() throws Exception
	{
		PKCS7Util p = new PKCS7Util();
		assertTrue(p.verify(signed, null, null));
		assertArrayEquals(DATA, p.getRecvData());
		assertTrue(p.verify(Pki.pem("PKCS7", signed)));
		assertArrayEquals(DATA, p.getRecvData());
		assertEquals(Directory.sign, p.getCertificate()[0]);
		assertTrue(p.getCertificateSet().contains(Directory.sign));
		assertTrue(p.getSignedTime(signed)[0].matches("\\d{12}Z"));

		byte[] bad = signed.clone();
		// Finds the first offset of DATA inside the encoding. Flipping the low bit of that byte
		// changes the content but not the stored digest, so the digest check must fail.
		int at = indexOf(bad, DATA);
		bad[at] ^= 1;
		assertFalse(p.verify(bad, null, null));
		assertTrue(p.getStackTraceMsg(), p.getStackTraceMsg().contains("Message digest incorrect"));

		// certificates only, no signer
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addCertificates(new JcaCertStore(Arrays.asList(Directory.sign)));
		P q = new P();
		// A message with certificates and content but no signer infos fails with Error_00111.
		assertFalse(q.verify(g.generate(new CMSProcessableByteArray(DATA), true).getEncoded(), null, null));
		assertEquals("Error_00111", q.code());
	}

	/** an IssuerAndSerialNumber signer and a v3 subjectKeyIdentifier signer (signingTime sorts before messageDigest) */
	@Test
	public void twoSigners() throws Exception
	{
		KeyPair kp = Pki.rsa();
		X509Certificate other = Pki.cert("CN=Second Signer,O=Test,C=KR", kp, null, kp.getPrivate(), 7, false, -1, null, null);
		JcaSignerInfoGeneratorBuilder b = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(Directory.userKeys.getPrivate()),
				Directory.sign));
		// This signer is identified by subject key identifier, which makes its signer info version
		// 3; the first signer uses issuer and serial.
		g.addSignerInfoGenerator(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()),
				new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()).getKeyIdentifier()));
		g.addCertificates(new JcaCertStore(Arrays.asList(Directory.sign, other)));
		byte[] p7 = g.generate(new CMSProcessableByteArray(DATA), true).getEncoded(ASN1Encoding.DER);
		PKCS7Util p = new PKCS7Util();
		assertTrue(p.verify(p7, null, null));
		assertArrayEquals(DATA, p.getRecvData());
		// One signing time per signer info.
		assertEquals(2, p.getSignedTime(p7).length);
	}

	@Test
	public void detached() throws Exception
	{
		PKCS7Util p = new PKCS7Util();
		assertTrue(p.verifyDetached(DATA, detached));
		assertFalse(p.verifyDetached("other data".getBytes(), detached));
		String data = file("data.txt", DATA);
		// The last argument matches the form of the signature file: 1 for the DER file here, 0 for
		// the PEM one.
		assertTrue(p.verifyDetachedFromFile(data, file("d.der", detached), 1));
		assertTrue(p.verifyDetachedFromFile(data, file("d.pem", Pki.pem("PKCS7", detached).getBytes()), 0));
		assertFalse(p.verifyDetachedFromFile(file("other.txt", "other".getBytes()), file("d.der", detached), 1));
		assertTrue(p.getSignedTime(detached)[0].matches("\\d{12}Z"));
	}

	@Test
	public void envelopedWithPrivateKey() throws Exception
	{
		PKCS7Util p = new PKCS7Util();
		byte[] seed = enveloped(CMSAlgorithm.SEED_CBC);
		// encKey and PW open the private key, which recovers the content key; both the SEED and
		// triple-DES content ciphers must decrypt.
		assertTrue(p.verify(seed, encKey, PW));
		assertArrayEquals(DATA, p.getRecvData());
		assertTrue(p.verify(enveloped(CMSAlgorithm.DES_EDE3_CBC), encKey, PW));
		assertArrayEquals(DATA, p.getRecvData());
		assertTrue(p.verify(signedAndEnveloped(), encKey, PW));
		assertArrayEquals(DATA, p.getRecvData());
		// A wrong password makes verify return false instead of throwing.
		assertFalse(p.verify(seed, encKey, "wrong pw"));

		String out = new File(dir, "out.txt").getPath();
		assertTrue(p.verifyFromFile(file("env.der", seed), out, encKey, PW, 1));
		assertArrayEquals(DATA, Files.readAllBytes(new File(out).toPath()));

		// The two-argument form takes the private key's unencrypted encoding instead of encKey and
		// a password.
		assertTrue(p.verify(seed, Directory.userKeys.getPrivate().getEncoded()));
		assertArrayEquals(DATA, p.getRecvData());

		// The EncPass variants take the password as CipherUtil.envEncrypt produced it and are
		// expected to recover PW from it.
		String encPass = CipherUtil.envEncrypt(PW);
		assertTrue(p.verifyEncPass(seed, encKey, encPass));
		assertTrue(p.verifyFromFileEncPass(file("sae2.der", signedAndEnveloped()), out, encKey, encPass, 1));
		assertArrayEquals(DATA, Files.readAllBytes(new File(out).toPath()));

		P q = new P();
		// An enveloped message has no signer, so getSignedTime returns null and records
		// Error_00247.
		assertNull(q.getSignedTime(seed));
		assertEquals("Error_00247", q.code());
	}

	@Test
	public void kmAlias() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The alias "user" pairs the user private key with the km certificate, the recipient the
		// enveloped messages were built for.
		ks.setKeyEntry("user", Directory.userKeys.getPrivate(), PW.toCharArray(), new Certificate[] {Directory.km});
		File f = new File(dir, "km.p12");
		FileOutputStream out = new FileOutputStream(f);
		ks.store(out, PW.toCharArray());
		out.close();
		// These properties tell the key-store lookup where to look; they remain set for later
		// tests in the same JVM.
		System.setProperty("km.keystore", f.getPath());
		System.setProperty("km.keystore.password", PW);

		PKCS7Util p = new PKCS7Util();
		assertTrue(p.verify(Pki.pem("PKCS7", signed), "user", 0));
		assertArrayEquals(DATA, p.getRecvData());
		assertTrue(p.verify(Pki.pem("PKCS7", enveloped(CMSAlgorithm.SEED_CBC)), "user", 0));
		assertArrayEquals(DATA, p.getRecvData());
		String dec = new File(dir, "km.out").getPath();
		assertTrue(p.verifyFromFile(file("km.der", signedAndEnveloped()), dec, "user", 0, 1));
		assertArrayEquals(DATA, Files.readAllBytes(new File(dec).toPath()));
		// An alias that is not in the store makes verify return false.
		assertFalse(p.verify(Pki.pem("PKCS7", enveloped(CMSAlgorithm.SEED_CBC)), "nobody", 0));
	}

	@Test
	public void signerCertificate() throws Exception
	{
		String[] policy = {Directory.POLICY};
		P p = new P();
		assertTrue(p.verify(signed, null, null));
		// These checks apply to the signer certificate recovered by the verify just before them.
		assertTrue(p.isValidCertificate(true, dir.getPath()));
		assertTrue(p.isValidCertificate(Directory.USER, 0, policy));
		assertTrue(p.isValidCertificate(false, Directory.USER, 1, null));
		// A DN with no entry in the directory gives Error_00169.
		assertFalse(p.isValidCertificate("CN=Kim Cheolsu,OU=personal,O=Test,C=KR", 0, policy));
		assertEquals("Error_00169", p.code());
		// A policy OID the fixture certificate does not carry gives Error_00168.
		assertFalse(p.isValidCertificate(true, Directory.USER, 0, new String[] {"1.2.410.200004.5.2.1.1"}));
		assertEquals("Error_00168", p.code());
	}

	@Test
	public void hashFromSignAlgorithm()
	{
		// "SHA224withRSA" holds "SHA2", the SHA-256 marker, too
		String[][] want = {{"SHA224withRSA", "SHA-224", "2.16.840.1.101.3.4.2.4"}, {"SHA256withRSA", "SHA-256", "2.16.840.1.101.3.4.2.1"}};
		for (String[] w : want)
			new PKCS7Util(w[0]) {{
				assertEquals(w[1], hashAlgorithm);
				assertEquals(w[2], hashOid);
			}};
	}

	/**
	 * A plain search that returns the first offset where b occurs in a, or -1; an empty b matches
	 * at 0.
	 */
	static int indexOf(byte[] a, byte[] b)
	{
		for (int i = 0; i + b.length <= a.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(a, i, i + b.length), b))
				return i;
		return -1;
	}

	/**
	 * Builds a SHA256withRSA signer for the user key and signing certificate, keeping whatever
	 * options b already holds.
	 */
	static SignerInfoGenerator signer(JcaSignerInfoGeneratorBuilder b) throws Exception
	{
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(Directory.userKeys.getPrivate()), Directory.sign);
	}

	/** no certificates, an unsigned attribute, a v3 signer by issuer and serial with its CA certificate first */
	@Test
	public void signedDataForms() throws Exception
	{
		JcaSignerInfoGeneratorBuilder b = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(signer(b));
		// This message carries no certificates, yet getSignedTime must still find the one signer's
		// time.
		byte[] p7 = g.generate(new CMSProcessableByteArray(DATA), true).getEncoded(ASN1Encoding.DER);
		PKCS7Util p = new PKCS7Util();
		assertEquals(1, p.getSignedTime(p7).length);
		org.bouncycastle.asn1.cms.SignedData bsd = org.bouncycastle.asn1.cms.SignedData.getInstance(ContentInfo.getInstance(p7).getContent());
		byte[] sd = bsd.getEncoded(ASN1Encoding.DER);
		// The project's SignedData parses the inner structure, and Signer receives the signing
		// certificate separately because the message holds none.
		SignerInfo si = (SignerInfo) new SignedData(sd).getSignerInfos().iterator().next();
		new Signer(si, Collections.singleton(Directory.sign)).verify(DATA);
		// Decoding first to a generic Sequence must yield the same single signer.
		assertEquals(1, new SignedData((Sequence) Asn1.decode(sd)).getSignerInfos().size());

		g = new CMSSignedDataGenerator();
		// The unsigned attribute holds the whole attached signed message as a timestamp token, and
		// verification must still succeed with it present.
		g.addSignerInfoGenerator(signer(b.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(
				new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ContentInfo.getInstance(signed))))))));
		g.addCertificates(new JcaCertStore(Arrays.asList(Directory.sign)));
		assertTrue(p.verify(g.generate(new CMSProcessableByteArray(DATA), true).getEncoded(ASN1Encoding.DER), null, null));

		// Rebuilds the first signer info with version 3 but keeps its issuer-and-serial identifier
		// and all other fields.
		ASN1Sequence v1 = (ASN1Sequence) bsd.getSignerInfos().getObjectAt(0);
		ASN1EncodableVector v3 = new ASN1EncodableVector();
		v3.add(new ASN1Integer(3));
		for (int i = 1; i < v1.size(); i++)
			v3.add(v1.getObjectAt(i));
		// The CA certificate comes before the signing certificate, and the DL encoding keeps that
		// order where DER would sort the set.
		DLSet certs = new DLSet(new ASN1Encodable[] {org.bouncycastle.asn1.x509.Certificate.getInstance(Directory.sub.getEncoded()),
			org.bouncycastle.asn1.x509.Certificate.getInstance(Directory.sign.getEncoded())});
		DLSequence sd3 = new DLSequence(new ASN1Encodable[] {new ASN1Integer(1), bsd.getDigestAlgorithms(), bsd.getEncapContentInfo(),
			new DLTaggedObject(false, 0, certs), new DLSet(new DLSequence(v3))});
		assertTrue(p.verify(new ContentInfo(CMSObjectIdentifiers.signedData, sd3).getEncoded(ASN1Encoding.DL), null, null));
	}

	/** no signed attributes, checked from a stream with a key although the signature value is not encrypted */
	@Test
	public void streamWithoutSignedAttributes() throws Exception
	{
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// Direct signature leaves out signed attributes, so the signature covers the content
		// digest itself.
		g.addSignerInfoGenerator(signer(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setDirectSignature(true)));
		g.addCertificates(new JcaCertStore(Arrays.asList(Directory.sign)));
		byte[] p7 = g.generate(new CMSProcessableByteArray(DATA), true).getEncoded(ASN1Encoding.DER);
		SignedData sd = new SignedData(ContentInfo.getInstance(p7).getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER));
		// The signer is checked against the certificates carried inside the message.
		Signer s = new Signer((SignerInfo) sd.getSignerInfos().iterator().next(), sd.getCertificates());
		s.verify(new ByteArrayInputStream(DATA), new byte[16], new byte[16], "SEED/CBC/NoPadding");
	}
}
