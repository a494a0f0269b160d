/*
 * Represents a KCDSA public value y with p, q and g as a DSAPublicKey, so DSA-typed code can read
 * getY and getParams. It encodes as an X.509 SubjectPublicKeyInfo with OID 1.2.410.200004.1.1 and
 * a parameters SEQUENCE of p, q, g, and decodes the same layout. The package-level helpers
 * toParams and algorithmId are also used by KCDSAPrivateKey, which keeps both key formats in step.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * KCDSA public key y with the domain parameters p, q, g.
 * X.509 SubjectPublicKeyInfo: parameters SEQUENCE {p, q, g}, key INTEGER y.
 */
public class KCDSAPublicKey implements DSAPublicKey {

	/** KCDSA algorithm identifier */
	static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.2.410.200004.1.1");

	private BigInteger y;
	private DSAParameterSpec params;

	public KCDSAPublicKey(BigInteger y, BigInteger p, BigInteger q, BigInteger g)
	{
		this.y = y;
		this.params = new DSAParameterSpec(p, q, g);
	}

	/**
	 * @param encoded X.509 SubjectPublicKeyInfo DER
	 */
	public KCDSAPublicKey(byte[] encoded) throws InvalidKeySpecException
	{
		try {
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(encoded);
			params = toParams(spki.getAlgorithm().getParameters());
			// The subjectPublicKey bits must contain a DER INTEGER y; anything else throws and
			// becomes InvalidKeySpecException.
			y = ASN1Integer.getInstance(spki.parsePublicKey()).getValue();
		} catch (Exception e) {
			throw new InvalidKeySpecException("Invalid KCDSA public key: " + e);
		}
	}

	static DSAParameterSpec toParams(ASN1Encodable enc)
	{
		// Reads elements 0, 1 and 2 as p, q and g, and ignores any extra elements. Fewer than
		// three elements, or a non-INTEGER element, throws from Bouncy Castle.
		ASN1Sequence seq = ASN1Sequence.getInstance(enc);
		return new DSAParameterSpec(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
				ASN1Integer.getInstance(seq.getObjectAt(1)).getValue(),
				ASN1Integer.getInstance(seq.getObjectAt(2)).getValue());
	}

	static AlgorithmIdentifier algorithmId(DSAParams params)
	{
		// Always writes explicit parameters, so encodings from this class never omit them or use
		// NULL.
		return new AlgorithmIdentifier(OID, new DERSequence(new ASN1Encodable[] {
				new ASN1Integer(params.getP()), new ASN1Integer(params.getQ()), new ASN1Integer(params.getG()) }));
	}

	public BigInteger getY()
	{
		return y;
	}

	public DSAParams getParams()
	{
		return params;
	}

	public String getAlgorithm()
	{
		return "KCDSA";
	}

	public String getFormat()
	{
		return "X.509";
	}

	public byte[] getEncoded()
	{
		try {
			return new SubjectPublicKeyInfo(algorithmId(params), new ASN1Integer(y)).getEncoded("DER");
		} catch (java.io.IOException e) {
			// A failed DER encoding yields null rather than an exception.
			return null;
		}
	}
}
