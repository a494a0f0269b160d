/*
 * Decodes a DER Name and wraps each decoded SET in an RDN, kept in rdns in encoded order, while
 * the raw components stay in the inherited list.
 */
package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * Name ::= RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 */
public class SGX500Name extends Sequence {

	private Vector rdns = new Vector();

	public SGX500Name(byte[] encoded) throws Asn1Exception
	{
		doDecode(encoded);
		for (int i = 0; i < components.size(); i++) {
			// A non-SET member, or any RDN member that fails, throws out of the constructor, so an
			// object that is built has every member converted.
			if (!(components.elementAt(i) instanceof SetOf))
				throw new Asn1Exception("Name member is not a SET");
			rdns.addElement(new RDN((SetOf) components.elementAt(i)));
		}
	}

	/**
	 * @return Vector of RDN, in encoded order
	 */
	public Vector getRDNs()
	{
		return rdns;
	}
}
