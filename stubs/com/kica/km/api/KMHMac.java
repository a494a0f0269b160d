// Stand-in for the KM (key management) client library's com.kica.km.api.KMHMac.
package com.kica.km.api;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC named like "HMAC/SHA1" over the bytes of a KMSecretKey
 */
public class KMHMac {

	private Mac mac;

	public KMHMac(String algorithm)
	{
		int i = algorithm.indexOf('/');
		try {
			mac = Mac.getInstance("HMAC" + algorithm.substring(i + 1).replace("-", ""), KMCipher.BC);
		} catch (Exception e) {
			mac = null;
		}
	}

	public void init(KMSecretKey key) throws KMCryptoException
	{
		if (mac == null)
			throw new KMCryptoException("Unsupported HMAC algorithm");
		try {
			mac.init(new SecretKeySpec(key.getEncoded(), mac.getAlgorithm()));
		} catch (Exception e) {
			throw new KMCryptoException("init failed: " + e, e);
		}
	}

	public int getMacLength()
	{
		return mac.getMacLength();
	}

	public void update(byte[] data)
	{
		mac.update(data);
	}

	public byte[] digest()
	{
		return mac.doFinal();
	}
}
