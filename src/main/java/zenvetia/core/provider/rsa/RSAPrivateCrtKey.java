/*
 * Parses a DER private key into Bouncy Castle's RSAPrivateKey structure and exposes its fields
 * through the JCA RSAPrivateCrtKey interface. Both accepted input forms end up as the same PKCS#1
 * structure. getEncoded re-wraps it as PKCS#8 with the rsaEncryption identifier and NULL
 * parameters.
 */
package zenvetia.core.provider.rsa;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import zenvetia.core.crypto.asn1.Asn1Exception;

/**
 * RSA private key read from PKCS#1 RSAPrivateKey or PKCS#8 PrivateKeyInfo DER.
 * getEncoded() gives PKCS#8.
 */
public class RSAPrivateCrtKey implements java.security.interfaces.RSAPrivateCrtKey {

	private RSAPrivateKey key;

	public RSAPrivateCrtKey(byte[] der) throws Asn1Exception
	{
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(der);
			// PKCS#8 has the AlgorithmIdentifier SEQUENCE second, PKCS#1 an INTEGER
			if (seq.getObjectAt(1) instanceof ASN1Sequence)
				key = RSAPrivateKey.getInstance(PrivateKeyInfo.getInstance(seq).parsePrivateKey());
			else
				key = RSAPrivateKey.getInstance(seq);
		} catch (Exception e) {
			// Any parse failure becomes an Asn1Exception carrying the cause's text, including
			// input that is not a SEQUENCE or has fewer than two elements.
			throw new Asn1Exception("Invalid RSA private key: " + e);
		}
	}

	public String getAlgorithm()
	{
		return "RSA";
	}

	public String getFormat()
	{
		return "PKCS#8";
	}

	public byte[] getEncoded()
	{
		try {
			return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), key).getEncoded("DER");
		} catch (java.io.IOException e) {
			// An encoding failure yields null rather than an exception.
			return null;
		}
	}

	public BigInteger getModulus()
	{
		return key.getModulus();
	}

	public BigInteger getPublicExponent()
	{
		return key.getPublicExponent();
	}

	public BigInteger getPrivateExponent()
	{
		return key.getPrivateExponent();
	}

	/**
	 * PKCS#1 names the primes prime1 and prime2 and their CRT exponents exponent1 and exponent2; P
	 * and Q map to them in that order.
	 */
	public BigInteger getPrimeP()
	{
		return key.getPrime1();
	}

	public BigInteger getPrimeQ()
	{
		return key.getPrime2();
	}

	public BigInteger getPrimeExponentP()
	{
		return key.getExponent1();
	}

	public BigInteger getPrimeExponentQ()
	{
		return key.getExponent2();
	}

	public BigInteger getCrtCoefficient()
	{
		return key.getCoefficient();
	}
}
