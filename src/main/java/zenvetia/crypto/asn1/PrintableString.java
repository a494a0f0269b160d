/*
 * PrintableString primitive; getName turns the contents into a String using the platform default
 * charset.
 */
package zenvetia.crypto.asn1;

/**
 * PrintableString
 */
public class PrintableString extends Primitive {

	public PrintableString()
	{
		tagNum = 0x13;
	}

	public String getName()
	{
		return new String(contents);
	}
}
