/*
 * INTEGER primitive holding two's-complement contents; getInt keeps only the low 32 bits, and
 * empty contents make BigInteger throw.
 */
package zenvetia.crypto.asn1;

import java.math.BigInteger;

/**
 * INTEGER, the contents are kept as encoded
 */
public class Integer extends Primitive {

	public Integer()
	{
		tagNum = 2;
	}

	public Integer(int value)
	{
		this(BigInteger.valueOf(value));
	}

	public Integer(BigInteger value)
	{
		tagNum = 2;
		contents = value.toByteArray();
	}

	public int getInt()
	{
		return getBigInteger().intValue();
	}

	public BigInteger getBigInteger()
	{
		return new BigInteger(contents);
	}
}
