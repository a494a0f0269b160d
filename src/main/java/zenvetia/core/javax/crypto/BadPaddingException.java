package zenvetia.core.javax.crypto;

import java.security.GeneralSecurityException;

/**
 * BadPaddingException of the ZenveTia cipher engine
 */
public class BadPaddingException extends GeneralSecurityException {

	public BadPaddingException()
	{
		super();
	}

	public BadPaddingException(String msg)
	{
		super(msg);
	}
}
