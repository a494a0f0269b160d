package zenvetia.crypto.x509.ext;

import java.math.BigInteger;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.GeneralNames;

/**
 * AuthorityKeyIdentifier (2.5.29.35)
 *
 *<pre>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 * 		keyIdentifier				[0] KeyIdentifier OPTIONAL,
 * 		authorityCertIssuer			[1] GeneralNames OPTIONAL,
 * 		authorityCertSerialNumber	[2] CertificateSerialNumber OPTIONAL
 * 	}
 *</pre>
 */
public class AuthorityKeyIdentifier extends Sequence {

	private byte[] keyID = null;
	private GeneralNames issuer = null;
	private BigInteger serial = null;

	/**
	 * @param extnValue the extension value as getExtensionValue gives it, an OCTET STRING around the SEQUENCE
	 */
	public AuthorityKeyIdentifier(byte[] extnValue) throws Asn1Exception
	{
		Asn1 outer = Asn1.decode(extnValue);
		if (!(outer instanceof OctetString))
			throw new Asn1Exception("extension value is not an OCTET STRING");
		doDecode(((OctetString) outer).getBytes());
		for (int i = 0; i < components.size(); i++) {
			Asn1 a = (Asn1) components.elementAt(i);
			if (a.getTagClass() != (byte) 0x80)
				throw new Asn1Exception("AuthorityKeyIdentifier member without context tag");
			if (a.getTagNumber() == 0 && a instanceof Primitive)
				keyID = ((Primitive) a).getContents();
			else if (a.getTagNumber() == 1 && a instanceof Constructed)
				issuer = new GeneralNames((Constructed) a);
			else if (a.getTagNumber() == 2 && a instanceof Primitive)
				serial = new BigInteger(((Primitive) a).getContents());
		}
	}

	/**
	 * [1] authorityCertIssuer, null if absent
	 */
	public GeneralNames getIssuer()
	{
		return issuer;
	}

	/**
	 * [2] authorityCertSerialNumber, null if absent
	 */
	public BigInteger getIssuerSerialNumber()
	{
		return serial;
	}

	/**
	 * [0] keyIdentifier, null if absent
	 */
	public byte[] getKeyID()
	{
		return keyID;
	}
}
