/*
 * Holds an IV; the array is cloned on construction and on every read.
 */
package zenvetia.core.javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Initialisation vector
 */
public class IvParameterSpec implements AlgorithmParameterSpec {

	private byte[] iv;

	public IvParameterSpec(byte[] iv)
	{
		this.iv = iv.clone();
	}

	public byte[] getIV()
	{
		return iv.clone();
	}
}
