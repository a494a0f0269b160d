/*
 * Thin wrapper around java.security.MessageDigest. getInstance registers the ZenveTia provider
 * before the lookup, and every operation except getAlgorithm is forwarded unchanged. The digest
 * methods complete the hash and reset it, so later updates start a new message.
 */
package zenvetia.core.javax.crypto;

import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import zenvetia.core.provider.ZenveTia;

/**
 * Message digest engine over java.security.MessageDigest.
 * getAlgorithm() returns the name given to getInstance.
 */
public class MessageDigest {

	private java.security.MessageDigest md;
	private String algorithm;

	private MessageDigest(java.security.MessageDigest md, String algorithm)
	{
		this.md = md;
		this.algorithm = algorithm;
	}

	public static MessageDigest getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		ZenveTia.addProvider();
		return new MessageDigest(java.security.MessageDigest.getInstance(algorithm, provider), algorithm);
	}

	public void update(byte[] input)
	{
		md.update(input);
	}

	public void update(byte[] input, int offset, int len)
	{
		md.update(input, offset, len);
	}

	public byte[] digest()
	{
		return md.digest();
	}

	public byte[] digest(byte[] input)
	{
		return md.digest(input);
	}

	/**
	 * Writes the digest into buf starting at offset and returns its length; len must be at least
	 * the digest length.
	 */
	public int digest(byte[] buf, int offset, int len) throws DigestException
	{
		return md.digest(buf, offset, len);
	}

	public void reset()
	{
		md.reset();
	}

	public int getDigestLength()
	{
		return md.getDigestLength();
	}

	/**
	 * Returns the name that was requested, for example the alias "SHA" even though the provider
	 * registers that digest as "SHA1".
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}
}
