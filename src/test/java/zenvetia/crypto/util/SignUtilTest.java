/*
 * Checks SignUtil against the JDK Signature class in both directions. A signature made by SignUtil
 * from a password-encrypted private key must verify with the JDK, and SignUtil must accept the
 * same signature over the same message from an encoded certificate and reject it over another
 * message. Each use follows the init, update, final order.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Test;

import zenvetia.Pki;

public class SignUtilTest {

	static final byte[] M = "message to sign".getBytes();

	@Test
	public void signVerify() throws Exception
	{
		KeyPair kp = Pki.rsa();
		X509Certificate cert = Pki.cert("CN=Hong Gildong,OU=personal,O=Test,C=KR", kp, null, kp.getPrivate(), 1, false,
				KeyUsage.digitalSignature, null, null);
		// SignUtil gets the PBES2-encrypted key bytes plus the same password, not the raw private
		// key.
		byte[] enc = Pki.pbes2(kp.getPrivate().getEncoded(), "test1234");

		SignUtil su = new SignUtil("SHA256withRSA");
		su.signInit(enc, "test1234");
		su.signUpdate(M);
		byte[] sig = su.signFinal();
		Signature jdk = Signature.getInstance("SHA256withRSA");
		jdk.initVerify(cert.getPublicKey());
		jdk.update(M);
		assertTrue(jdk.verify(sig));

		// The slash form of the algorithm name is accepted too. The verify side is given the whole
		// encoded certificate rather than a public key.
		su = new SignUtil("SHA256/RSA");
		su.verifyInit(cert.getEncoded());
		su.verifyUpdate(M);
		assertTrue(su.verifyFinal(sig));
		// verifyInit is called again before the instance is reused for a second check. This second
		// update reads from a stream.
		su.verifyInit(cert.getEncoded());
		su.verifyUpdate(new ByteArrayInputStream("another message".getBytes()));
		assertFalse(su.verifyFinal(sig));

		// the default is SHA1withRSA
		su = new SignUtil();
		su.signInit(enc, "test1234");
		su.signUpdate(M);
		jdk = Signature.getInstance("SHA1withRSA");
		jdk.initVerify(cert.getPublicKey());
		jdk.update(M);
		assertTrue(jdk.verify(su.signFinal()));
	}
}
