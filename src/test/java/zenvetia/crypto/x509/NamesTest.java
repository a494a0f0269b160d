/*
 * Builds a CA and a user certificate with the shared Pki helper. It then checks the project's
 * X.509 name and extension classes against Bouncy Castle and the JDK. SGX500Name must split the
 * subject into the same RDN values and re-encode to identical bytes. AuthorityKeyIdentifier must
 * give the CA's key identifier, issuer name and serial, or only the key identifier when that is
 * all the extension holds. An RDN built from a set that is not attribute-type-and-value pairs must
 * be refused.
 */
package zenvetia.crypto.x509;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.junit.Test;

import zenvetia.Pki;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.PrintableString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.asn1.UTF8String;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;

public class NamesTest {

	@Test
	public void readsNamesAndAuthorityKeyIdentifierOfCertificate() throws Exception
	{
		KeyPair caKeys = Pki.rsa(), userKeys = Pki.rsa();
		// The CA signs itself (issuer null, its own private key) with serial 7. The user
		// certificate is signed by the CA key with serial 9.
		X509Certificate ca = Pki.cert("CN=Test Root CA,O=Test,C=KR", caKeys, null, caKeys.getPrivate(), 7, true, 6, null, null);
		X509Certificate user = Pki.cert("CN=Hong Gildong,OU=personal,O=Test,C=KR", userKeys, ca, caKeys.getPrivate(), 9, false, 128, null, null);

		SGX500Name subject = new SGX500Name(user.getSubjectX500Principal().getEncoded());
		Vector rdns = subject.getRDNs();
		org.bouncycastle.asn1.x500.RDN[] bc = org.bouncycastle.asn1.x500.X500Name.getInstance(user.getSubjectX500Principal().getEncoded()).getRDNs();
		// The subject has four RDNs (C, O, OU, CN), each with a single attribute.
		assertEquals(4, rdns.size());
		for (int i = 0; i < bc.length; i++) {
			Vector avas = ((RDN) rdns.elementAt(i)).getRDNComponents();
			assertEquals(1, avas.size());
			Object v = ((AttributeTypeAndValue) avas.elementAt(0)).getValueObject();
			// Depending on encoding, values come back as PrintableString or UTF8String, and both
			// expose getName().
			String s = v instanceof PrintableString ? ((PrintableString) v).getName() : ((UTF8String) v).getName();
			assertEquals(bc[i].getFirst().getValue().toString(), s);
		}
		// Re-encoding the parsed name must give back the exact DER of the subject.
		assertArrayEquals(user.getSubjectX500Principal().getEncoded(), subject.encode());

		AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(user.getExtensionValue("2.5.29.35"));
		ASN1Primitive ski = JcaX509ExtensionUtils.parseExtensionValue(ca.getExtensionValue("2.5.29.14"));
		assertArrayEquals(SubjectKeyIdentifier.getInstance(ski).getKeyIdentifier(), aki.getKeyID());
		assertEquals(ca.getSerialNumber(), aki.getIssuerSerialNumber());
		// the [4] directoryName is stored as its Name
		Sequence issuer = (Sequence) aki.getIssuer().getComponents().elementAt(0);
		// The CA is self-signed, so its issuer encoding is also the name the user certificate's
		// AKI points to.
		assertArrayEquals(ca.getIssuerX500Principal().getEncoded(), issuer.encode());
		assertEquals(1, new RDN((SetOf) issuer.getComponents().elementAt(0)).getRDNComponents().size());
		// a key identifier alone leaves issuer and serial null
		aki = new AuthorityKeyIdentifier(ca.getExtensionValue("2.5.29.35"));
		assertArrayEquals(SubjectKeyIdentifier.getInstance(ski).getKeyIdentifier(), aki.getKeyID());
		assertNull(aki.getIssuer());
		assertNull(aki.getIssuerSerialNumber());

		SetOf bad = new SetOf();
		// A SET holding an INTEGER instead of an AttributeTypeAndValue must make the RDN
		// constructor throw Asn1Exception.
		bad.addComponent(new zenvetia.crypto.asn1.Integer(1));
		try {
			new RDN(bad);
			fail();
		} catch (Asn1Exception expected) {
		}
	}
}
