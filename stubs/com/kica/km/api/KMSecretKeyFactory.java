// Stand-in for the KM (key management) client library's com.kica.km.api.KMSecretKeyFactory.
package com.kica.km.api;

import javax.crypto.Cipher;

/**
 * Unwraps RSA (PKCS#1 v1.5) wrapped secret keys with an alias key (see KMPrivateKey).
 */
public class KMSecretKeyFactory {

	public static KMSecretKeyFactory getInstance()
	{
		return new KMSecretKeyFactory();
	}

	/**
	 * @return the key with the IV, or null on failure
	 */
	public KMSecretKey unwrapSecretKey(byte[] wrapped, byte[] iv, String alias)
	{
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", KMCipher.BC);
			rsa.init(Cipher.DECRYPT_MODE, new KMPrivateKey(alias).getKey());
			return new KMSecretKey(rsa.doFinal(wrapped), iv);
		} catch (Exception e) {
			return null;
		}
	}
}
