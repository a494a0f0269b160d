/*
 * Models an X.509 Attribute as a SEQUENCE of an OID and a SET OF values. It is either built from a
 * type string and one value, or decoded from DER. Both paths fill the inherited component list
 * used for encoding, and both also keep the type string and the value list for the getters.
 */
package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * Attribute
 *
 *<pre>
 * Attribute ::= SEQUENCE {
 * 		type	OBJECT IDENTIFIER,
 * 		values	SET OF ANY
 * 	}
 *</pre>
 */
public class Attribute extends Sequence {

	private String type;
	private Vector values = new Vector();

	public Attribute(String type, Asn1 value)
	{
		this.type = type;
		addComponent(new Oid(type));
		SetOf set = new SetOf();
		set.addComponent(value);
		values.addElement(value);
		addComponent(set);
	}

	public Attribute(byte[] encoded) throws Asn1Exception
	{
		doDecode(encoded);
		// Checks for exactly two components of the expected types before the casts below, so
		// malformed DER gives an Asn1Exception rather than a ClassCastException.
		if (components.size() != 2 || !(components.elementAt(0) instanceof Oid) || !(components.elementAt(1) instanceof SetOf))
			throw new Asn1Exception("Attribute is not SEQUENCE {OID, SET}");
		type = ((Oid) components.elementAt(0)).getOid();
		// After decoding, values is whatever getComponents of the decoded SetOf returns. After the
		// building constructor it holds just the one value.
		values = ((SetOf) components.elementAt(1)).getComponents();
	}

	public String getType()
	{
		return type;
	}

	/**
	 * the decoded values
	 */
	public Vector getValues()
	{
		return values;
	}
}
