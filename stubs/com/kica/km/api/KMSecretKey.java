// Stand-in for the KM (key management) client library's com.kica.km.api.KMSecretKey.
package com.kica.km.api;

/**
 * Unwrapped secret key with its IV
 */
public class KMSecretKey {

	private byte[] key;
	private byte[] iv;

	KMSecretKey(byte[] key, byte[] iv)
	{
		this.key = key.clone();
		this.iv = iv == null ? null : iv.clone();
	}

	/**
	 * @return a copy of the key bytes
	 */
	public byte[] getEncoded()
	{
		return key.clone();
	}

	byte[] getIV()
	{
		return iv == null ? null : iv.clone();
	}
}
