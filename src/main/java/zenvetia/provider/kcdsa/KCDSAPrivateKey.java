/*
 * Holds a KCDSA private value x with domain parameters p, q and g, built from the values directly
 * or parsed from PKCS#8 DER with Bouncy Castle. Parameter parsing is shared with
 * KCDSAPublicKey.toParams, and getEncoded rebuilds PKCS#8 through KCDSAPublicKey.algorithmId, so
 * both key classes read and write the same AlgorithmIdentifier layout.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * KCDSA private key x with the domain parameters p, q, g.
 * PKCS#8: parameters SEQUENCE {p, q, g}, key INTEGER x.
 */
public class KCDSAPrivateKey implements PrivateKey {

	private BigInteger x, p, q, g;

	public KCDSAPrivateKey(BigInteger x, BigInteger p, BigInteger q, BigInteger g)
	{
		this.x = x;
		this.p = p;
		this.q = q;
		this.g = g;
	}

	/**
	 * @param encoded PKCS#8 PrivateKeyInfo DER
	 */
	public KCDSAPrivateKey(byte[] encoded) throws InvalidKeySpecException
	{
		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
			// The parameters must be a SEQUENCE holding at least three INTEGERs p, q, g. Anything
			// else throws inside toParams and is reported as InvalidKeySpecException.
			DSAParameterSpec params = KCDSAPublicKey.toParams(info.getPrivateKeyAlgorithm().getParameters());
			// The private key octets must hold a bare DER INTEGER x.
			x = ASN1Integer.getInstance(info.parsePrivateKey()).getValue();
			p = params.getP();
			q = params.getQ();
			g = params.getG();
		} catch (Exception e) {
			throw new InvalidKeySpecException("Invalid KCDSA private key: " + e);
		}
	}

	public BigInteger getX()
	{
		return x;
	}

	public BigInteger getP()
	{
		return p;
	}

	public BigInteger getQ()
	{
		return q;
	}

	public BigInteger getG()
	{
		return g;
	}

	public String getAlgorithm()
	{
		return "KCDSA";
	}

	public String getFormat()
	{
		return "PKCS#8";
	}

	public byte[] getEncoded()
	{
		try {
			// p, q and g go back into a parameter spec only to feed algorithmId.
			return new PrivateKeyInfo(KCDSAPublicKey.algorithmId(new DSAParameterSpec(p, q, g)), new ASN1Integer(x)).getEncoded("DER");
		} catch (java.io.IOException e) {
			// A failed DER encoding yields null rather than an exception.
			return null;
		}
	}
}
