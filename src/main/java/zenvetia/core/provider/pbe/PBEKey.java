package zenvetia.core.provider.pbe;

import zenvetia.core.javax.crypto.SecretKey;

/**
 * Password of password based encryption
 */
public class PBEKey implements SecretKey {

	private byte[] password;

	public PBEKey(byte[] password)
	{
		this.password = password.clone();
	}

	public String getAlgorithm()
	{
		return "PBE";
	}

	public String getFormat()
	{
		return "RAW";
	}

	/**
	 * @return a copy of the password bytes (the key derivation zeroes what it gets)
	 */
	public byte[] getEncoded()
	{
		return password.clone();
	}
}
