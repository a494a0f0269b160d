package zenvetia.core.javax.crypto.spec;

import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.SecretKey;

/**
 * Raw secret key bytes with the algorithm name
 */
public class SecretKeySpec implements KeySpec, SecretKey {

	private byte[] key;
	private String algorithm;

	public SecretKeySpec(byte[] key, String algorithm)
	{
		this.key = key.clone();
		this.algorithm = algorithm;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public String getFormat()
	{
		return "RAW";
	}

	/**
	 * @return a copy of the key bytes
	 */
	public byte[] getEncoded()
	{
		return key.clone();
	}
}
