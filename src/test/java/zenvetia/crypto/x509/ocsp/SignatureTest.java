/*
 * Checks that the OCSP Signature class signs a TBSRequest built by Bouncy Castle, using a PEM
 * encrypted private key, its password and a PEM certificate. The test does this for a
 * SHA256withRSA and a SHA1withRSA certificate. Bouncy Castle parses the resulting DER, the JDK
 * verifies the signature bytes over the TBSRequest encoding, and the single embedded certificate
 * must match the input.
 */
package zenvetia.crypto.x509.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ocsp.OCSPRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

import zenvetia.Pki;

public class SignatureTest {

	/**
	 * SEQ{AlgorithmId, BIT STRING, [0]{SEQ{cert}}}: SHA256withRSA, or SHA1withRSA for a SHA1withRSA
	 * certificate; the JDK verifies the signature over the TBSRequest and the certificate comes back.
	 */
	@Test
	public void signsTbsRequest() throws Exception {
		KeyPair kp = Pki.rsa();
		long now = System.currentTimeMillis();
		String key = Pki.pem("ENCRYPTED PRIVATE KEY", Pki.pbes2(kp.getPrivate().getEncoded(), "test1234"));
		// Each pair holds a signature algorithm name and the OID expected in the output's
		// AlgorithmIdentifier.
		String[][] algs = {{"SHA256withRSA", "1.2.840.113549.1.1.11"}, {"SHA1withRSA", "1.2.840.113549.1.1.5"}};
		for (String[] alg : algs) {
			X500Name name = new X500Name("CN=Hong Gildong,OU=personal,O=Test,C=KR");
			// A self-signed certificate signed with the pair's algorithm, valid from one day
			// before now to one day after.
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.TEN, new Date(now - Pki.DAY), new Date(now + Pki.DAY), name, kp.getPublic())
					.build(new JcaContentSignerBuilder(alg[0]).build(kp.getPrivate())));
			// Bouncy Castle builds a full OCSP request for the certificate. Only the encoded
			// TBSRequest is kept, as the bytes to sign.
			byte[] tbs = OCSPRequest.getInstance(new OCSPReqBuilder().addRequest(new CertificateID(
					new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					new JcaX509CertificateHolder(cert), BigInteger.TEN)).build().getEncoded()).getTbsRequest().getEncoded();

			byte[] der = new Signature(new TBSRequest(tbs), key, "test1234", Pki.pem("CERTIFICATE", cert.getEncoded())).encode();

			org.bouncycastle.asn1.ocsp.Signature s = org.bouncycastle.asn1.ocsp.Signature.getInstance(der);
			// The algorithm identifier follows the certificate's signature algorithm, as the doc
			// comment above states.
			assertEquals(alg[1], s.getSignatureAlgorithm().getAlgorithm().getId());
			java.security.Signature v = java.security.Signature.getInstance(alg[0]);
			v.initVerify(cert.getPublicKey());
			v.update(tbs);
			assertTrue(alg[0], v.verify(s.getSignature().getOctets()));
			assertEquals(1, s.getCerts().size());
			// The [0] certs field holds exactly the one certificate, byte for byte.
			assertArrayEquals(cert.getEncoded(), s.getCerts().getObjectAt(0).toASN1Primitive().getEncoded());
		}
	}
}
