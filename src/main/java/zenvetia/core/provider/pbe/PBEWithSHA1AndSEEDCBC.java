/*
 * Implements a fixed password-based cipher. It derives the key and IV at init time and then hands
 * all data processing to an inner SEED/CBC/PKCS5Padding Cipher from the ZenveTia provider. Only
 * init with a parameter spec or with AlgorithmParameters works; the plain init throws, and mode
 * and padding cannot be changed. init must come before update and doFinal, and a new init replaces
 * the inner cipher with one keyed afresh.
 */
package zenvetia.core.provider.pbe;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.pkcs.PKCS12KeyDerivation;

/**
 * PBEwithSHA1andSEED-CBC: 16-byte key (mode 1) and IV (mode 2) from the PKCS#12 key
 * derivation with SHA-1, then SEED/CBC/PKCS5Padding.
 */
public class PBEWithSHA1AndSEEDCBC extends CipherSpi {

	private Cipher seed;

	protected void engineSetMode(String mode) throws java.security.NoSuchAlgorithmException
	{
		throw new java.security.NoSuchAlgorithmException("Mode is fixed: " + mode);
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		throw new NoSuchPaddingException("Padding is fixed: " + padding);
	}

	protected int engineGetBlockSize()
	{
		return 16;
	}

	protected int engineGetOutputSize(int inputLen)
	{
		// This is an upper bound for one call: PKCS5 padding adds at most one 16-byte block, so 32
		// input bytes may give 48.
		return inputLen + 16;
	}

	protected byte[] engineGetIV()
	{
		// No IV exists before init; afterwards this is the derived IV held by the inner cipher.
		return seed == null ? null : seed.getIV();
	}

	protected AlgorithmParameters engineGetParameters()
	{
		return null;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		throw new InvalidKeyException("PBEParameterSpec required");
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		try {
			// The provider must be registered before Security.getProvider(ZenveTia.NAME) is used
			// for the inner cipher, and the SHA lookups need it as well.
			ZenveTia.addProvider();
			PKCS12KeyDerivation kdf = new PKCS12KeyDerivation();
			// Each derivation gets its own SHA instance. Both produce 16 bytes, matching SEED's
			// key size and block size.
			byte[] k = kdf.generateKey(1, MessageDigest.getInstance("SHA", ZenveTia.NAME), key, params, 16);
			byte[] iv = kdf.generateKey(2, MessageDigest.getInstance("SHA", ZenveTia.NAME), key, params, 16);
			seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", Security.getProvider(ZenveTia.NAME));
			seed.init(opmode, new SecretKeySpec(k, "SEED"), new IvParameterSpec(iv));
		} catch (InvalidKeyException e) {
			throw e;
		} catch (InvalidAlgorithmParameterException e) {
			throw e;
		} catch (Exception e) {
			// Key and parameter errors keep their type. Other failures, such as a missing
			// algorithm, are reported as InvalidKeyException.
			throw new InvalidKeyException(e.toString());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		try {
			// The AlgorithmParameters must yield the project's PBEParameterSpec; if they cannot,
			// the failure becomes InvalidAlgorithmParameterException.
			engineInit(opmode, key, params.getParameterSpec(zenvetia.core.javax.crypto.spec.PBEParameterSpec.class), random);
		} catch (java.security.spec.InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		}
	}

	protected byte[] engineUpdate(byte[] input, int offset, int len)
	{
		return seed.update(input, offset, len);
	}

	protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException
	{
		return seed.update(input, offset, len, output, outOffset);
	}

	protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException
	{
		// A null input only finishes the data already buffered in the inner cipher.
		if (input == null)
			return seed.doFinal();
		return seed.doFinal(input, offset, len);
	}

	protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		if (input == null)
			return seed.doFinal(output, outOffset);
		return seed.doFinal(input, offset, len, output, outOffset);
	}
}
