/*
 * Primitive subclass that fixes the universal tag at 0x16, so Asn1.decode picks it for that tag.
 */
package zenvetia.crypto.asn1;

/**
 * IA5String
 */
public class IA5String extends Primitive {

	public IA5String()
	{
		tagNum = 0x16;
	}
}
