// Stand-in for the KM (key management) client library's com.kica.km.api.KMCryptoException.
package com.kica.km.api;

/**
 * Error of a KM crypto operation
 */
public class KMCryptoException extends Exception {

	public KMCryptoException(String msg)
	{
		super(msg);
	}

	public KMCryptoException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
