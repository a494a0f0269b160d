// Stand-in for the KM (key management) client library's com.kica.km.api.KMCipher.
package com.kica.km.api;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SEED, ARIA or DESede in CBC/PKCS5 with a KMSecretKey. Bare "ARIA" means ARIA/CBC/PKCS5.
 * The IV comes from the key, else "0123456789012345" (its first 8 bytes for DESede).
 */
public class KMCipher {

	static final Provider BC = new BouncyCastleProvider();

	private String algorithm;
	private Cipher cipher;

	public KMCipher(String algorithm)
	{
		this.algorithm = algorithm;
	}

	public void init(int mode, KMSecretKey key) throws KMCryptoException
	{
		String alg = algorithm.split("/")[0];
		if (!algorithm.equals("ARIA") && !algorithm.equalsIgnoreCase(alg + "/CBC/PKCS5"))
			throw new KMCryptoException("Unsupported algorithm: " + algorithm);
		int block = alg.equalsIgnoreCase("DESede") ? 8 : 16;
		byte[] k = key.getEncoded();
		if (alg.equalsIgnoreCase("SEED") && k.length > 16) {
			byte[] t = new byte[16];
			System.arraycopy(k, 0, t, 0, 16);
			k = t;
		}
		byte[] iv = key.getIV();
		if (iv == null || iv.length < block)
			iv = "0123456789012345".getBytes();
		try {
			cipher = Cipher.getInstance(alg + "/CBC/PKCS5Padding", BC);
			cipher.init(mode, new SecretKeySpec(k, alg), new IvParameterSpec(iv, 0, block));
		} catch (Exception e) {
			throw new KMCryptoException("init failed: " + e, e);
		}
	}

	public byte[] update(byte[] data)
	{
		return update(data, 0, data.length);
	}

	public byte[] update(byte[] data, int offset, int length)
	{
		byte[] out = cipher.update(data, offset, length);
		return out == null ? new byte[0] : out;
	}

	public byte[] doFinal(byte[] data) throws KMCryptoException
	{
		return doFinal(data, 0, data == null ? 0 : data.length);
	}

	public byte[] doFinal(byte[] data, int offset, int length) throws KMCryptoException
	{
		try {
			return data == null ? cipher.doFinal() : cipher.doFinal(data, offset, length);
		} catch (Exception e) {
			throw new KMCryptoException("doFinal failed: " + e, e);
		}
	}
}
