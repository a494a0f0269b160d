/*
 * OCTET STRING primitive; the byte[] constructor keeps the given array as its contents without
 * copying it.
 */
package zenvetia.crypto.asn1;

/**
 * OCTET STRING
 */
public class OctetString extends Primitive {

	public OctetString()
	{
		tagNum = 4;
	}

	public OctetString(byte[] bytes)
	{
		tagNum = 4;
		contents = bytes;
	}
}
