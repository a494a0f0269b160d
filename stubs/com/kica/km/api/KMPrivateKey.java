// Stand-in for the KM (key management) client library's com.kica.km.api.KMPrivateKey.
package com.kica.km.api;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * Private key of an alias in the PKCS#12 key store named by the system properties
 * km.keystore (path) and km.keystore.password (store and key password).
 */
public class KMPrivateKey {

	public static final String KEYSTORE = "km.keystore";
	public static final String PASSWORD = "km.keystore.password";

	private String alias;

	public KMPrivateKey(String alias)
	{
		this.alias = alias;
	}

	PrivateKey getKey() throws KMCryptoException
	{
		String path = System.getProperty(KEYSTORE);
		String pw = System.getProperty(PASSWORD, "");
		if (path == null)
			throw new KMCryptoException("System property " + KEYSTORE + " is not set");
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(path);
			try {
				ks.load(in, pw.toCharArray());
			} finally {
				in.close();
			}
			PrivateKey key = (PrivateKey)ks.getKey(alias, pw.toCharArray());
			if (key == null)
				throw new KMCryptoException("No private key for alias " + alias);
			return key;
		} catch (KMCryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new KMCryptoException("Cannot read the key store " + path, e);
		}
	}
}
