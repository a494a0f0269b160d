/*
 * Checks the encodings of the time-stamp request classes. A MessageImprint for "abc" with sha1
 * must equal a fixed DER hex string. An RFC 3161 TimeStampReq must parse with Bouncy Castle with
 * the right version, digest algorithm, digest, nonce, certReq flag and an extension carrying the
 * "id$pw" string. A version 0 request must match a hand-built sequence with tagged nonce, imprint
 * and extensions.
 */
package zenvetia.crypto.x509.tsp;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class TimeStampReqTest {

	@Test
	public void messageImprintIsDigestAlgorithmAndDigest() throws Exception
	{
		assertEquals("301f300706052b0e03021a0414a9993e364706816aba3e25717850c26c9cd0d89d",
				Hex.toHexString(new MessageImprint("abc", "sha1").encode()));
	}

	@Test
	public void rfc3161RequestParsesWithBouncyCastle() throws Exception
	{
		// Each row holds the name passed to TimeStampReq, the JCA digest name used to recompute
		// the hash, and the expected algorithm OID.
		String[][] algs = {{"sha1", "SHA-1", "1.3.14.3.2.26"}, {"sha256", "SHA-256", "2.16.840.1.101.3.4.2.1"}};
		for (String[] a : algs) {
			TimeStampReq req = new TimeStampReq("id$pw", "data", a[0]);
			TimeStampRequest bc = new TimeStampRequest(req.encode());
			byte[] hash = MessageDigest.getInstance(a[1]).digest("data".getBytes());
			assertEquals(1, bc.getVersion());
			assertEquals(a[2], bc.getMessageImprintAlgOID().getId());
			assertArrayEquals(hash, bc.getMessageImprintDigest());
			assertArrayEquals(hash, req.getHashedBytes());
			// The nonce bytes are read as an unsigned number, so Bouncy Castle's nonce matches and
			// is never negative.
			assertEquals(new BigInteger(1, req.getNonce()), bc.getNonce());
			assertTrue(bc.getNonce().signum() >= 0);
			assertTrue(bc.getCertReq());
			// The string given to the constructor is carried raw as the value of an extension
			// under OID 2.5.4.4.
			assertArrayEquals("id$pw".getBytes(), bc.getExtension(new ASN1ObjectIdentifier("2.5.4.4")).getExtnValue().getOctets());
		}
	}

	@Test
	public void version0RequestHasTaggedNonceImprintAndExtensions() throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-1").digest("data".getBytes());
		// The version 0 form takes an already computed SHA-1 hash instead of data and an algorithm
		// name.
		TimeStampReq req = new TimeStampReq(hash, "id$pw");
		ASN1Encodable ext = new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier("2.5.4.4"), new DEROctetString("id$pw".getBytes())});
		// Expected layout: INTEGER 0, an implicit [1] nonce read as a signed integer, an implicit
		// [2] imprint whose algorithm SEQUENCE holds only the OID, and an explicit [3] SEQUENCE of
		// one extension.
		DERSequence expected = new DERSequence(new ASN1Encodable[] {
			new ASN1Integer(0),
			new DERTaggedObject(false, 1, new ASN1Integer(new BigInteger(req.getNonce()))),
			new DERTaggedObject(false, 2, new DERSequence(new ASN1Encodable[] {
				new DERSequence(new ASN1ObjectIdentifier("1.3.14.3.2.26")), new DEROctetString(hash)})),
			new DERTaggedObject(true, 3, new DERSequence(ext))});
		assertArrayEquals(expected.getEncoded(), req.encode());
	}
}
