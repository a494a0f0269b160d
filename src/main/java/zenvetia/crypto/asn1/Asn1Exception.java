package zenvetia.crypto.asn1;

/**
 * ASN.1 encoding or decoding error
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
