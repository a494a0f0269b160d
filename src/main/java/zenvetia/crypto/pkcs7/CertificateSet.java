/*
 * SET OF certificates kept as an ordered set of X509Certificate objects alongside the ASN.1
 * components that encode() writes. The Set constructors decode each certificate's DER into a
 * component. The byte[] constructor decodes the set and parses each SEQUENCE member with an X.509
 * CertificateFactory.
 */
package zenvetia.crypto.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * certificates [0] IMPLICIT SET OF Certificate (RFC 2315); callers set the [0] tag
 */
public class CertificateSet extends SetOf {
	private Set certs = new LinkedHashSet();

	public CertificateSet(Set certs) throws Exception {
		for (Iterator it = certs.iterator(); it.hasNext(); ) {
			X509Certificate c = (X509Certificate) it.next();
			this.certs.add(c);
			addComponent(Asn1.decode(c.getEncoded()));
		}
	}

	/**
	 * @param explicitSeq true puts the certificates in one SEQUENCE
	 */
	public CertificateSet(HashSet certs, boolean explicitSeq) throws Exception {
		if (!explicitSeq) {
			for (Iterator it = certs.iterator(); it.hasNext(); ) {
				X509Certificate c = (X509Certificate) it.next();
				this.certs.add(c);
				// Without explicitSeq, this builds the same set as the Set constructor.
				addComponent(Asn1.decode(c.getEncoded()));
			}
			return;
		}
		// With explicitSeq, the set gets a single member: one SEQUENCE holding every certificate,
		// so the encoding nests them one level deeper.
		Sequence seq = new Sequence();
		for (Iterator it = certs.iterator(); it.hasNext(); ) {
			X509Certificate c = (X509Certificate) it.next();
			this.certs.add(c);
			seq.addComponent(Asn1.decode(c.getEncoded()));
		}
		addComponent(seq);
	}

	/**
	 * decodes the set; members other than a Certificate SEQUENCE are skipped
	 */
	public CertificateSet(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (int i = 0; i < components.size(); i++) {
				Asn1 c = (Asn1) components.elementAt(i);
				if (c instanceof Sequence)
					certs.add(cf.generateCertificate(new ByteArrayInputStream(c.encode())));
			}
		} catch (CertificateException e) {
			// The factory's exception is reduced to its message inside an Asn1Exception.
			throw new Asn1Exception(e.getMessage());
		}
	}

	/**
	 * @return X509Certificates in encoded order
	 */
	public Set getCerts() {
		return certs;
	}
}
