package zenvetia.crypto.pkcs7;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.x509.Attribute;

/**
 * authenticatedAttributes (RFC 2315); encode() gives the SET (31 ...) that is signed
 */
public class SignedAttributes extends SetOf {
	private Set attributes = new LinkedHashSet();

	/**
	 * @param atts Attributes, sorted on encode
	 */
	public SignedAttributes(Set atts) {
		for (Iterator it = atts.iterator(); it.hasNext(); ) {
			Attribute a = (Attribute) it.next();
			attributes.add(a);
			addComponent(a);
		}
	}

	/**
	 * decodes [0] IMPLICIT or SET encoded attributes; the children keep their order and bytes
	 */
	public SignedAttributes(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		for (int i = 0; i < components.size(); i++)
			attributes.add(new Attribute(((Asn1) components.elementAt(i)).encode()));
	}

	/**
	 * @return the Attributes in encoded order
	 */
	public Set getAttributes() {
		return attributes;
	}
}
