/*
 * Wraps a Vector of already built Extension (or other Asn1) objects as a SEQUENCE, keeping the
 * Vector's order.
 */
package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Sequence;

/**
 * Extensions ::= SEQUENCE OF Extension
 */
public class Extensions extends Sequence {

	public Extensions(Vector extensions)
	{
		// Each element is cast to Asn1, so any other element type throws ClassCastException.
		for (int i = 0; i < extensions.size(); i++)
			addComponent((Asn1) extensions.elementAt(i));
	}
}
