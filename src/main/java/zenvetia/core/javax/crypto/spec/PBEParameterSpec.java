/*
 * Holds a PBE salt and iteration count. The salt is cloned on the way in and on every read, and
 * the count is kept exactly as given.
 */
package zenvetia.core.javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Salt and iteration count of password based encryption
 */
public class PBEParameterSpec implements AlgorithmParameterSpec {

	private byte[] salt;
	private int iterationCount;

	public PBEParameterSpec(byte[] salt, int iterationCount)
	{
		this.salt = salt.clone();
		this.iterationCount = iterationCount;
	}

	public byte[] getSalt()
	{
		return salt.clone();
	}

	public int getIterationCount()
	{
		return iterationCount;
	}
}
