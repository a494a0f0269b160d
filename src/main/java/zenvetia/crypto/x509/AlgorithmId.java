/*
 * Represents an ASN.1 AlgorithmIdentifier, built from an OID or read from decoded data. The
 * building constructors append components to the inherited Sequence in order, OID first. The
 * decoding constructors fill the components, then read() copies the OID and any second component
 * into the fields, so getOid and getParameters do not re-parse.
 */
package zenvetia.crypto.x509;

import java.security.AlgorithmParameters;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Null;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * AlgorithmIdentifier
 *
 *<pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 * 		algorithm	OBJECT IDENTIFIER,
 * 		parameters	ANY OPTIONAL
 * 	}
 *</pre>
 */
public class AlgorithmId extends Sequence {

	private String oid;
	private Asn1 params = null;

	/**
	 * algorithm with NULL parameters
	 */
	public AlgorithmId(String oid)
	{
		// The one-argument form writes explicit NULL parameters, not absent ones.
		this(oid, true);
	}

	/**
	 * @param nullParams true = NULL parameters, false = no parameters
	 */
	public AlgorithmId(String oid, boolean nullParams)
	{
		this.oid = oid;
		addComponent(new Oid(oid));
		if (nullParams) {
			params = new Null();
			addComponent(params);
		}
	}

	/**
	 * algorithm with the encoded parameters
	 */
	public AlgorithmId(String oid, AlgorithmParameters p) throws java.io.IOException, Asn1Exception
	{
		this.oid = oid;
		addComponent(new Oid(oid));
		// Re-decodes the provider's encoded parameters so they can be stored as an Asn1 component.
		params = Asn1.decode(p.getEncoded());
		addComponent(params);
	}

	public AlgorithmId(Asn1 decoded) throws Asn1Exception
	{
		if (!(decoded instanceof Sequence))
			throw new Asn1Exception("AlgorithmIdentifier is not a SEQUENCE");
		components = ((Sequence) decoded).getComponents();
		read();
	}

	public AlgorithmId(byte[] encoded) throws Asn1Exception
	{
		doDecode(encoded);
		read();
	}

	private void read() throws Asn1Exception
	{
		// The first component must be an OID. Components after the second are ignored.
		if (components.isEmpty() || !(components.elementAt(0) instanceof Oid))
			throw new Asn1Exception("AlgorithmIdentifier without OID");
		oid = ((Oid) components.elementAt(0)).getOid();
		// params stays null when absent, which getParameters reports differently from an explicit
		// NULL.
		if (components.size() > 1)
			params = (Asn1) components.elementAt(1);
	}

	public String getOid()
	{
		return oid;
	}

	/**
	 * the parameters, null if absent
	 */
	public Asn1 getParameters()
	{
		return params;
	}
}
