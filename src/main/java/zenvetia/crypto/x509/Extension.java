package zenvetia.crypto.x509;

import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * Extension ::= SEQUENCE {
 * 		extnID		OBJECT IDENTIFIER,
 * 		critical	BOOLEAN DEFAULT FALSE,
 * 		extnValue	OCTET STRING
 * 	}
 */
public class Extension extends Sequence {

	/**
	 * non-critical extension (critical omitted)
	 */
	public Extension(String oid, byte[] value)
	{
		addComponent(new Oid(oid));
		addComponent(new OctetString(value));
	}
}
