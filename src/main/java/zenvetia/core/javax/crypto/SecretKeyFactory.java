/*
 * Checks raw key bytes against the lengths allowed for the named algorithm. It then runs them
 * through the provider's javax.crypto.SecretKeyFactory and wraps the result in the project's
 * SecretKeySpec. getInstance registers the ZenveTia provider before the lookup.
 */
package zenvetia.core.javax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;

/**
 * Secret key factory over javax.crypto.SecretKeyFactory. Key lengths are checked:
 * SEED 16 bytes; ARIA and AES 16, 24 or 32; DESede 16 or 24.
 */
public class SecretKeyFactory {

	private javax.crypto.SecretKeyFactory factory;
	private String algorithm;

	private SecretKeyFactory(javax.crypto.SecretKeyFactory factory, String algorithm)
	{
		this.factory = factory;
		this.algorithm = algorithm;
	}

	public static SecretKeyFactory getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		ZenveTia.addProvider();
		return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm, provider), algorithm);
	}

	public final SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException
	{
		// Only the project's SecretKeySpec is accepted; a javax.crypto.spec.SecretKeySpec is
		// rejected.
		if (!(keySpec instanceof SecretKeySpec))
			throw new InvalidKeySpecException("Not a SecretKeySpec");
		byte[] key = ((SecretKeySpec)keySpec).getEncoded();
		int len = key.length;
		String alg = algorithm.toUpperCase();
		boolean ok = true;
		// Algorithm names outside the four listed skip the check, because ok starts true. A
		// 24-byte SEED key, for example, fails with "Invalid SEED key length: 24".
		if (alg.equals("SEED"))
			ok = len == 16;
		else if (alg.equals("ARIA") || alg.equals("AES"))
			ok = len == 16 || len == 24 || len == 32;
		else if (alg.equals("DESEDE"))
			ok = len == 16 || len == 24;
		if (!ok)
			throw new InvalidKeySpecException("Invalid " + algorithm + " key length: " + len);

		javax.crypto.SecretKey sk = factory.generateSecret(new javax.crypto.spec.SecretKeySpec(key, algorithm));
		return new SecretKeySpec(sk.getEncoded(), algorithm);
	}
}
