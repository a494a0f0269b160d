/*
 * Delegates every call to a java.security.Signature obtained after the ZenveTia provider is
 * registered. Names such as "SHA1/RSA" therefore resolve through that provider's aliases when it
 * is the provider named. As with Signature, initSign or initVerify comes first, then update with
 * the data, then sign or verify.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import zenvetia.core.provider.ZenveTia;

/**
 * Signature engine over java.security.Signature.
 * Names: "SHA1/RSA", "SHA256withRSA", "SHA1withKCDSA", ...
 */
public class KICASignature {

	private Signature sig;

	private KICASignature(Signature sig)
	{
		this.sig = sig;
	}

	public static KICASignature getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		ZenveTia.addProvider();
		return new KICASignature(Signature.getInstance(algorithm, provider));
	}

	public void initSign(PrivateKey key) throws InvalidKeyException
	{
		sig.initSign(key);
	}

	public void initVerify(PublicKey key) throws InvalidKeyException
	{
		sig.initVerify(key);
	}

	public void update(byte[] data) throws SignatureException
	{
		sig.update(data);
	}

	/**
	 * Signature.sign resets the object to its state after initSign, so another message can be
	 * signed with the same key.
	 */
	public byte[] sign() throws SignatureException
	{
		return sig.sign();
	}

	public boolean verify(byte[] signature) throws SignatureException
	{
		return sig.verify(signature);
	}
}
