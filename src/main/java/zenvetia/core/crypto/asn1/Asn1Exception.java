package zenvetia.core.crypto.asn1;

/**
 * ASN.1 decoding error of the core provider classes
 */
public class Asn1Exception extends Exception {

	public Asn1Exception()
	{
		super();
	}

	public Asn1Exception(String msg)
	{
		super(msg);
	}
}
