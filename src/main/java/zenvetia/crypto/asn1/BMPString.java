/*
 * Primitive subclass that fixes the universal tag at 0x1E, so Asn1.decode picks it for that tag.
 */
package zenvetia.crypto.asn1;

/**
 * BMPString
 */
public class BMPString extends Primitive {

	public BMPString()
	{
		tagNum = 0x1E;
	}
}
