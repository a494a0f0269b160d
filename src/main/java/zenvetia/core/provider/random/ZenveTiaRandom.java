/*
 * Fills a new n-byte array from one shared SecureRandom; zero gives an empty array.
 */
package zenvetia.core.provider.random;

import java.security.SecureRandom;

/**
 * Random bytes
 */
public class ZenveTiaRandom {

	private static final SecureRandom random = new SecureRandom();

	public static byte[] genRandG(int n)
	{
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}
}
