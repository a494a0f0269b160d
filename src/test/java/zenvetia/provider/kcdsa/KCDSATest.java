/*
 * Exercises the KCDSA1 key factory, signature and parameter services of ZenveTia_advance, using
 * DSA domain parameters that the SUN provider generates once. params() fills the static p, q, g, x
 * and y that both tests share. signVerify checks the key specs, the X.509 round trip, signing with
 * three digests, fresh r values and rejection of a changed message. algorithmParameters checks
 * that the DER and spec forms of the parameters agree.
 */
package zenvetia.provider.kcdsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.DSAParameterSpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.core.provider.ZenveTia;

public class KCDSATest {

	private static BigInteger p, q, g, x, y;

	@BeforeClass
	public static void params() throws Exception {
		// Runs once, before any lookup below that names the provider.
		ZenveTia.addProvider();
		AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DSA", "SUN");
		gen.init(1024);
		DSAParameterSpec spec = gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
		p = spec.getP();
		q = spec.getQ();
		g = spec.getG();
		// Draws q.bitLength() random bits and reduces them mod q, retrying on zero, so x lies in
		// [1, q-1] and always has an inverse mod q.
		do {
			x = new BigInteger(q.bitLength(), new SecureRandom()).mod(q);
		} while (x.signum() == 0);
		// The public value uses the inverse of x mod q as the exponent, not x itself, so y =
		// g^(x^-1 mod q) mod p.
		y = g.modPow(x.modInverse(q), p);
	}

	@Test
	public void signVerify() throws Exception {
		KeyFactory kf = KeyFactory.getInstance("KCDSA1", "ZenveTia_advance");
		PrivateKey priv = kf.generatePrivate(new KCDSAPrivateKeySpec(x, p, q, g));
		PublicKey pub = kf.generatePublic(new KCDSAPublicKeySpec(y, p, q, g));
		// the X.509 form reads back the same key
		PublicKey pub2 = kf.generatePublic(new KCDSAEncodedKeySpec(pub.getEncoded()));
		assertEquals(y, ((KCDSAPublicKey)pub2).getY());

		byte[] msg = "KCDSA message".getBytes();
		byte[] msg2 = "second KCDSA message".getBytes();
		for (String alg : new String[] { "SHA1withKCDSA", "SHA256withKCDSA", "HAS160withKCDSA" }) {
			Signature s = Signature.getInstance(alg, "ZenveTia_advance");
			// The private key spec carries only x, p, q and g, so the signer gets y through this
			// parameter before initSign.
			s.setParameter(new KCDSASignParameterSpec(y));
			s.initSign(priv);
			s.update(msg);
			byte[] sig = s.sign();
			s.update(msg2); // a second message after the one initSign takes a fresh k
			byte[] sig2 = s.sign();
			// r is taken from the per-signature k, so two different r values show that the second
			// signature did not reuse the first one's k.
			assertFalse(alg, Arrays.equals(new KCDSASign(sig).getR().getBytes(), new KCDSASign(sig2).getR().getBytes()));

			Signature v = Signature.getInstance(alg, "ZenveTia_advance");
			v.initVerify(pub2);
			v.update(msg);
			assertTrue(alg, v.verify(sig));
			v.update(msg2);
			assertTrue(alg, v.verify(sig2));

			byte[] bad = msg.clone();
			bad[0] ^= 1;
			// Verifying with pub rather than pub2 also shows that the directly built key and the
			// decoded one agree; flipping the low bit of the first byte must make verification
			// fail.
			v.initVerify(pub);
			v.update(bad);
			assertFalse(alg, v.verify(sig));
		}
	}

	@Test
	public void algorithmParameters() throws Exception {
		// The parameters as a SEQUENCE of three INTEGERs p, q, g. init(byte[]) must parse this
		// form, and getEncoded must reproduce it byte for byte.
		byte[] der = new DERSequence(new ASN1Encodable[] { new ASN1Integer(p), new ASN1Integer(q), new ASN1Integer(g) }).getEncoded();
		AlgorithmParameters ap = AlgorithmParameters.getInstance("KCDSA1", "ZenveTia_advance");
		ap.init(der);
		DSAParameterSpec spec = ap.getParameterSpec(DSAParameterSpec.class);
		assertEquals(p, spec.getP());
		assertEquals(q, spec.getQ());
		assertEquals(g, spec.getG());

		AlgorithmParameters fromSpec = AlgorithmParameters.getInstance("KCDSA1", "ZenveTia_advance");
		fromSpec.init(new DSAParameterSpec(p, q, g));
		// Parameters built from a spec must encode to the same DER as the hand-built sequence.
		assertArrayEquals(der, fromSpec.getEncoded());
	}
}
