/*
 * SET OF CRLs kept in two forms: an ordered set of X509CRL objects and the generic ASN.1
 * components that encode() writes. Building from CRLs decodes each CRL's DER into a component.
 * Building from bytes decodes the set and parses each SEQUENCE member with an X.509
 * CertificateFactory.
 */
package zenvetia.crypto.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * crls [1] IMPLICIT SET OF CertificateRevocationList (RFC 2315); callers set the [1] tag
 */
public class CRLSet extends SetOf {
	private Set crls = new LinkedHashSet();

	public CRLSet(Set crls) throws Exception {
		for (Iterator it = crls.iterator(); it.hasNext(); ) {
			X509CRL c = (X509CRL) it.next();
			this.crls.add(c);
			addComponent(Asn1.decode(c.getEncoded()));
		}
	}

	public CRLSet(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (int i = 0; i < components.size(); i++) {
				Asn1 c = (Asn1) components.elementAt(i);
				// Members that are not SEQUENCEs are skipped, and each one kept is re-encoded so
				// the factory can read it.
				if (c instanceof Sequence)
					crls.add(cf.generateCRL(new ByteArrayInputStream(c.encode())));
			}
		} catch (CertificateException e) {
			// A factory failure becomes an Asn1Exception that carries only the message.
			throw new Asn1Exception(e.getMessage());
		} catch (CRLException e) {
			throw new Asn1Exception(e.getMessage());
		}
	}

	/**
	 * @return X509CRLs in encoded order
	 */
	public Set getCRLs() {
		return crls;
	}
}
