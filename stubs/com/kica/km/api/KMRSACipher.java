// Stand-in for the KM (key management) client library's com.kica.km.api.KMRSACipher.
package com.kica.km.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

/**
 * RSA PKCS#1 v1.5: encrypts with a certificate, decrypts with an alias key. Input is buffered
 * until doFinal.
 */
public class KMRSACipher {

	private Cipher cipher;
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();

	public KMRSACipher(String algorithm)
	{
	}

	public void init(int mode, byte[] certDer) throws KMCryptoException
	{
		try {
			X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certDer));
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", KMCipher.BC);
			cipher.init(mode, cert.getPublicKey());
			buf.reset();
		} catch (Exception e) {
			throw new KMCryptoException("init failed: " + e, e);
		}
	}

	public void init(int mode, KMPrivateKey key) throws KMCryptoException
	{
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", KMCipher.BC);
			cipher.init(mode, key.getKey());
			buf.reset();
		} catch (KMCryptoException e) {
			throw e;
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
		buf.write(data, offset, length);
		return new byte[0];
	}

	public byte[] doFinal(byte[] data) throws KMCryptoException
	{
		return doFinal(data, 0, data == null ? 0 : data.length);
	}

	public byte[] doFinal(byte[] data, int offset, int length) throws KMCryptoException
	{
		if (data != null)
			buf.write(data, offset, length);
		try {
			return cipher.doFinal(buf.toByteArray());
		} catch (Exception e) {
			throw new KMCryptoException("doFinal failed: " + e, e);
		} finally {
			buf.reset();
		}
	}
}
