/*
 * Checked exception that KICACipher raises for unsupported paddings and for JCE
 * NoSuchPaddingException.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/**
 * NoSuchPaddingException of the ZenveTia cipher engine
 */
public class NoSuchPaddingException extends GeneralSecurityException {

	public NoSuchPaddingException()
	{
		super();
	}

	public NoSuchPaddingException(String msg)
	{
		super(msg);
	}
}
