/*
 * BOOLEAN primitive; the int constructor keeps only the low byte of value.
 */
package zenvetia.crypto.asn1;

/**
 * BOOLEAN
 */
public class Boolean extends Primitive {

	public Boolean()
	{
		tagNum = 1;
	}

	public Boolean(int value)
	{
		tagNum = 1;
		contents = new byte[] {(byte) value};
	}
}
