package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Sequence;

/**
 * GeneralNames ::= SEQUENCE OF GeneralName.
 * A [4] directoryName is kept unwrapped, as its Name (a SEQUENCE).
 */
public class GeneralNames extends Sequence {

	/**
	 * @param names the decoded GeneralNames, e.g. the [1] of an AuthorityKeyIdentifier
	 */
	public GeneralNames(Constructed names)
	{
		Vector comps = names.getComponents();
		for (int i = 0; i < comps.size(); i++) {
			Asn1 name = (Asn1) comps.elementAt(i);
			if (name instanceof Explicit && name.getTagNumber() == 4 && ((Explicit) name).getComponent() != null)
				name = ((Explicit) name).getComponent();
			addComponent(name);
		}
	}
}
