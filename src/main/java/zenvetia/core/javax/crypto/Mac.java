package zenvetia.core.javax.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import zenvetia.core.provider.ZenveTia;

/**
 * MAC engine over javax.crypto.Mac. Names are "HMACwith" + hash, e.g. "HMACwithSHA1".
 */
public class Mac {

	private javax.crypto.Mac mac;
	private String algorithm;

	private Mac(javax.crypto.Mac mac, String algorithm)
	{
		this.mac = mac;
		this.algorithm = algorithm;
	}

	public static Mac getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		ZenveTia.addProvider();
		return new Mac(javax.crypto.Mac.getInstance(algorithm, provider), algorithm);
	}

	/**
	 * The key bytes are handed on under the MAC's own name (a "HMAC" key works for every hash).
	 */
	public void init(Key key) throws InvalidKeyException
	{
		if (key == null || key.getEncoded() == null)
			throw new InvalidKeyException("No key bytes");
		try {
			mac.init(new javax.crypto.spec.SecretKeySpec(key.getEncoded(), algorithm));
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public int getMacLength()
	{
		return mac.getMacLength();
	}

	public void update(byte[] input)
	{
		mac.update(input);
	}

	public byte[] doFinal()
	{
		return mac.doFinal();
	}
}
