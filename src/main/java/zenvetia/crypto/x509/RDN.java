/*
 * Turns a decoded SET into a RelativeDistinguishedName whose components are AttributeTypeAndValue
 * objects, one per member, in the set's order.
 */
package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
 */
public class RDN extends SetOf {

	public RDN(SetOf set) throws Asn1Exception
	{
		Vector comps = set.getComponents();
		for (int i = 0; i < comps.size(); i++) {
			// Every member must be a SEQUENCE; the first other member aborts with Asn1Exception.
			// AttributeTypeAndValue may itself reject a member.
			if (!(comps.elementAt(i) instanceof Sequence))
				throw new Asn1Exception("RDN member is not a SEQUENCE");
			addComponent(new AttributeTypeAndValue((Sequence) comps.elementAt(i)));
		}
	}

	/**
	 * @return Vector of AttributeTypeAndValue
	 */
	public Vector getRDNComponents()
	{
		return components;
	}
}
