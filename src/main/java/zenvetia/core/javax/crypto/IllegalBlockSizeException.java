/*
 * Checked exception that KICACipher.doFinal throws in place of
 * javax.crypto.IllegalBlockSizeException, carrying over its message.
 */
package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/**
 * IllegalBlockSizeException of the ZenveTia cipher engine
 */
public class IllegalBlockSizeException extends GeneralSecurityException {

	public IllegalBlockSizeException()
	{
		super();
	}

	public IllegalBlockSizeException(String msg)
	{
		super(msg);
	}
}
