/*
 * Primitive subclass that fixes the universal tag at 0x14, so Asn1.decode picks it for that tag.
 */
package zenvetia.crypto.asn1;

/**
 * TeletexString
 */
public class T61String extends Primitive {

	public T61String()
	{
		tagNum = 0x14;
	}
}
