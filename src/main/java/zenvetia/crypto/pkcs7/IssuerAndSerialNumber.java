/*
 * Pairs a certificate issuer name with a serial number, built either from a certificate or from
 * DER. Both paths fill the issuer and serial fields that equals and hashCode compare. The
 * certificate path also adds the Name and INTEGER as components, so encode() writes the SEQUENCE.
 */
package zenvetia.crypto.pkcs7;

import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER } (RFC 2315)
 */
public class IssuerAndSerialNumber extends Sequence {
	private X500Principal issuer;
	private BigInteger serial;

	public IssuerAndSerialNumber(X509Certificate cert) {
		issuer = cert.getIssuerX500Principal();
		serial = cert.getSerialNumber();
		try {
			addComponent(Asn1.decode(issuer.getEncoded()));
		} catch (Asn1Exception e) {
			// A Name that fails to decode is only printed, leaving the SEQUENCE without its issuer
			// component while the fields stay set.
			e.printStackTrace();
		}
		addComponent(new zenvetia.crypto.asn1.Integer(serial));
	}

	public IssuerAndSerialNumber(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		if (components.size() < 2)
			throw new Asn1Exception("IssuerAndSerialNumber decode fail...");
		try {
			issuer = new X500Principal(((Asn1) components.elementAt(0)).encode());
			serial = ((zenvetia.crypto.asn1.Integer) components.elementAt(1)).getBigInteger();
		} catch (RuntimeException e) {
			// A wrong component type raises a ClassCastException, and a bad Name can make
			// X500Principal throw; both become an Asn1Exception here.
			throw new Asn1Exception("IssuerAndSerialNumber decode fail...");
		}
	}

	/**
	 * @return the issuer; getName() gives the RFC 2253 DN
	 */
	public Principal getIssuer() {
		return issuer;
	}

	public BigInteger getSerialNumber() {
		return serial;
	}

	public boolean equals(Object o) {
		if (!(o instanceof IssuerAndSerialNumber))
			return false;
		IssuerAndSerialNumber other = (IssuerAndSerialNumber) o;
		// Equality uses the same two fields as hashCode, so equal objects always hash alike.
		return serial.equals(other.serial) && issuer.equals(other.issuer);
	}

	public int hashCode() {
		return serial.hashCode() ^ issuer.hashCode();
	}
}
