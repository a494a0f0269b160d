/*
 * Exercises the ASN.1 layer. DER from Bouncy Castle certificates, CRLs, CMS and private keys must
 * decode and re-encode byte for byte, and decoded fields must sit at their positional indexes.
 * Values built in code must encode as DER, with sorted SETs and implicit or explicit tags. Bad
 * input must raise Asn1Exception, and AlgorithmIdPBES2 must read a PBES2 EncryptedPrivateKeyInfo.
 */
package zenvetia.crypto.asn1;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Vector;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;

import zenvetia.Pki;
import zenvetia.crypto.pkcs.AlgorithmIdPBES2;
import zenvetia.crypto.pkcs7.ContentInfo;

public class Asn1Test {

	@Test
	public void decodesRealDerAndEncodesItBackByteForByte() throws Exception
	{
		KeyPair kp = Pki.rsa();
		X509Certificate cert = Pki.cert("CN=Test Root CA,O=Test,C=KR", kp, null, kp.getPrivate(), 1, true, 6, null, null);
		X509CRL crl = Pki.crl(cert, kp.getPrivate(), 5, 7);
		byte[] cms = Pki.signed("hello".getBytes(), true, kp.getPrivate(), cert);

		// Byte-for-byte equality shows that tags, lengths and member order all survive the round
		// trip for each of the four structures.
		for (byte[] der : new byte[][] {cert.getEncoded(), crl.getEncoded(), cms, kp.getPrivate().getEncoded()})
			assertArrayEquals(der, Asn1.decode(der).encode());

		// tbsCertificate: [0] version, serial, signature algorithm, issuer name
		Sequence tbs = (Sequence) ((Sequence) Asn1.decode(cert.getEncoded())).getComponents().elementAt(0);
		Vector c = tbs.getComponents();
		// Component 0 is the explicit [0] version holding INTEGER 2, which marks a v3 certificate;
		// component 1 is the serial 1 passed to Pki.cert.
		assertEquals(0, ((Explicit) c.elementAt(0)).getTagNumber());
		assertEquals(2, ((Integer) ((Explicit) c.elementAt(0)).getComponent()).getInt());
		assertEquals(1, ((Integer) c.elementAt(1)).getInt());
		assertEquals("1.2.840.113549.1.1.11", ((Oid) ((Sequence) c.elementAt(2)).getComponents().elementAt(0)).getOid());
		// The issuer Name at index 3 is a SEQUENCE of SETs; its first RDN holds a type and value
		// pair whose value decodes as a UTF8String.
		SetOf rdn = (SetOf) ((Sequence) c.elementAt(3)).getComponents().elementAt(0);
		assertEquals("Test Root CA", ((UTF8String) ((Sequence) rdn.getComponents().elementAt(0)).getComponents().elementAt(1)).getName());
		assertTrue(((Sequence) c.elementAt(4)).getComponents().elementAt(0) instanceof UTCTime);
		// two-digit years 50 to 99 are 1950 to 1999; the short form has 0 seconds
		assertEquals(java.time.Instant.parse("1999-12-31T23:59:58Z"), new UTCTime("991231235958Z").getDate().toInstant());
		assertEquals(java.time.Instant.parse("2049-06-30T12:34:00Z"), new UTCTime("4906301234Z").getDate().toInstant());
		// Index 6 is subjectPublicKeyInfo, after validity at 4 and subject at 5. getBytes drops
		// the leading unused-bits octet of the BIT STRING contents, so it is one byte shorter.
		BitString key = (BitString) ((Sequence) c.elementAt(6)).getComponents().elementAt(1);
		assertEquals(key.getContents().length - 1, key.getBytes().length);

		ContentInfo ci = new ContentInfo(cms);
		assertEquals("1.2.840.113549.1.7.2", ci.getContentType());
		assertTrue(ci.getContent() instanceof Sequence);

		// The 100-byte prefix still declares the full outer length, so decode must fail rather
		// than return a partial tree.
		byte[] truncated = Arrays.copyOf(cert.getEncoded(), 100);
		try {
			Asn1.decode(truncated);
			fail();
		} catch (Asn1Exception expected) {
		}
		try {
			Asn1.decode((byte[]) null);
			fail();
		} catch (Asn1Exception expected) {
		}
	}

	@Test
	public void builtValuesEncodeAsDer() throws Exception
	{
		ContentInfo ci = new ContentInfo("1.2.840.113549.1.7.1", new OctetString("abc".getBytes()));
		ContentInfo back = new ContentInfo(ci.encode());
		assertEquals("1.2.840.113549.1.7.1", back.getContentType());
		assertArrayEquals("abc".getBytes(), ((OctetString) back.getContent()).getBytes());
		assertEquals("2.16.840.1.101.3.4.2.1", ((Oid) Asn1.decode(new Oid("2.16.840.1.101.3.4.2.1").encode())).getOid());
		assertArrayEquals(new byte[] {1, 1, (byte) 0xFF}, new Boolean(0xFF).encode());
		// members added to a SET are sorted, a negative INTEGER keeps its sign
		SetOf set = new SetOf();
		set.addComponent(new Integer(-129));
		set.addComponent(new Integer(5));
		// INTEGER 5 encodes as 02 01 05, and -129 encodes as 02 02 FF 7F in two's complement. DER
		// orders SET members by their encodings, so 5 comes first and the SET length is 3 + 4 = 7.
		assertArrayEquals(new byte[] {0x31, 7, 2, 1, 5, 2, 2, (byte) 0xFF, 0x7F}, set.encode());
		// implicit context tags on a primitive and a constructed value
		Integer nonce = new Integer(7);
		nonce.setTagNumber(1);
		nonce.setTagClass((byte) 0x80);
		// Context class 0x80 with tag 1 on a primitive gives identifier 0x81; the explicit [2]
		// also sets the constructed bit 0x20, which gives 0xA2.
		assertArrayEquals(new byte[] {(byte) 0x81, 1, 7}, nonce.encode());
		assertEquals(0xA2, new Explicit((byte) 0x80, 2).encode()[0] & 0xFF);
	}

	@Test
	public void readsPbes2EncryptedPrivateKeyInfo() throws Exception
	{
		byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8}, iv = new byte[16], enc = new byte[40];
		iv[0] = 9;
		enc[0] = 3;
		PBES2Parameters p = new PBES2Parameters(new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, 2048)),
				new EncryptionScheme(NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(iv)));
		byte[] der = new org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo(
				new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, p), enc).getEncoded();

		AlgorithmIdPBES2 a = new AlgorithmIdPBES2(der);
		assertArrayEquals(salt, a.getSalt());
		assertEquals(2048, a.getIterationCount());
		assertArrayEquals(iv, a.getIV());
		assertArrayEquals(enc, a.getEncryptedKey());
		// The PBKDF2 parameters here carry no key length, so the 16 must come from the 128-bit
		// AES-CBC encryption scheme.
		assertEquals(16, a.getDKLen());
	}
}
