/*
 * Wraps a KCDSA signature value as SEQUENCE { BIT STRING r, INTEGER s }. It is either decoded and
 * shape-checked from DER or built from r and s, and getSignature re-encodes it.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.SignatureException;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Sequence;

/**
 * KCDSA signature value, SEQUENCE { r BIT STRING, s INTEGER }
 */
public class KCDSASign extends Sequence {

	public KCDSASign(byte[] encoded) throws SignatureException
	{
		try {
			doDecode(encoded);
			// The shape check lets getR and getS cast without further checks. An Asn1Exception
			// from decoding is rethrown as SignatureException.
			if (components.size() != 2 || !(components.elementAt(0) instanceof BitString)
					|| !(components.elementAt(1) instanceof zenvetia.crypto.asn1.Integer))
				throw new SignatureException("Not a KCDSA signature");
		} catch (Asn1Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	/**
	 * No check is needed here, since the two components are added in the order the getters expect.
	 */
	public KCDSASign(BitString r, BigInteger s) throws SignatureException
	{
		addComponent(r);
		addComponent(new zenvetia.crypto.asn1.Integer(s));
	}

	public BitString getR()
	{
		return (BitString)components.elementAt(0);
	}

	public BigInteger getS()
	{
		return ((zenvetia.crypto.asn1.Integer)components.elementAt(1)).getBigInteger();
	}

	/**
	 * @return the DER encoding
	 */
	public byte[] getSignature()
	{
		return encode();
	}
}
