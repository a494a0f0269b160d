package zenvetia.crypto.x509;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY }
 */
public class AttributeTypeAndValue extends Sequence {

	private Asn1 value;

	public AttributeTypeAndValue(Sequence seq) throws Asn1Exception
	{
		components = seq.getComponents();
		if (components.size() != 2 || !(components.elementAt(0) instanceof Oid))
			throw new Asn1Exception("AttributeTypeAndValue is not SEQUENCE {OID, value}");
		value = (Asn1) components.elementAt(1);
	}

	/**
	 * the decoded value (PrintableString, T61String, BMPString, IA5String, UTF8String, ...)
	 */
	public Asn1 getValueObject()
	{
		return value;
	}
}
