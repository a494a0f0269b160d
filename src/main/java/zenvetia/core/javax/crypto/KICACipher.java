/*
 * Wraps a javax.crypto.Cipher looked up under a normalised transformation name, and converts the
 * project's IV spec and exception types to and from the JCE ones. getInstance registers the
 * ZenveTia provider and map expands short names. setTransformation then creates the underlying
 * cipher and records the name that init and getBlockSize later inspect. Callers call init before
 * update and doFinal. engineSetPadding swaps in a fresh, uninitialised cipher, so it has to come
 * before init.
 */
package zenvetia.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.provider.ZenveTia;

/**
 * Cipher engine over javax.crypto.Cipher.
 * <pre>
 * "SEED/CBC/PKCS5", "SEED", "ARIA", ...  : X/CBC/PKCS5Padding
 * "RSA"                                 : RSA/ECB/PKCS1Padding
 * "RSA-OAEPv2_1" (+ "OAEP" padding)     : RSA/ECB/OAEPWithSHA-1AndMGF1Padding
 * "PBEwithSHA1andSEED-CBC"              : password based SEED/CBC
 * </pre>
 * CBC without an IV uses the default IV "0123456789012345" (its first 8 bytes for 8-byte blocks).
 */
public class KICACipher {

	private static final byte[] DEFAULT_IV = "0123456789012345".getBytes();
	private static final String OAEP = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

	private javax.crypto.Cipher cipher;
	private String transformation;
	private String provider;

	private KICACipher(String transformation, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
		this.provider = provider;
		setTransformation(transformation);
	}

	public static KICACipher getInstance(String transformation, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
		ZenveTia.addProvider();
		return new KICACipher(map(transformation), provider);
	}

	/**
	 * Worked cases: "SEED" becomes "SEED/CBC/PKCS5Padding", "SEED/CBC/PKCS5" becomes
	 * "SEED/CBC/PKCS5Padding" and "RSA" becomes "RSA/ECB/PKCS1Padding". PBE names and fully
	 * spelled names such as "AES/ECB/NoPadding" pass through unchanged. The RSA and PBE checks run
	 * before the one-part rule, so those names are not given CBC.
	 */
	private static String map(String name)
	{
		String[] parts = name.split("/");
		String alg = parts[0];
		if (alg.equalsIgnoreCase("RSA") && parts.length == 1)
			return "RSA/ECB/PKCS1Padding";
		if (alg.equalsIgnoreCase("RSA-OAEPv2_1"))
			return OAEP;
		if (alg.toUpperCase().startsWith("PBE"))
			return name;
		if (parts.length == 1)
			return alg + "/CBC/PKCS5Padding";
		if (parts.length == 3 && parts[2].equalsIgnoreCase("PKCS5"))
			return parts[0] + "/" + parts[1] + "/PKCS5Padding";
		return name;
	}

	/**
	 * The name is recorded only after the lookup succeeds, so a failed lookup leaves the previous
	 * cipher and transformation in place.
	 */
	private void setTransformation(String t) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
		try {
			cipher = javax.crypto.Cipher.getInstance(t, provider);
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new NoSuchPaddingException(e.getMessage());
		}
		transformation = t;
	}

	/**
	 * "OAEP" turns an RSA cipher into RSA/ECB/OAEPWithSHA-1AndMGF1Padding.
	 */
	public void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		// Any other padding, or OAEP on a non-RSA cipher, is refused. Lookup failures other than
		// padding ones are also reported as NoSuchPaddingException.
		if (!padding.equalsIgnoreCase("OAEP") || !transformation.toUpperCase().startsWith("RSA"))
			throw new NoSuchPaddingException("Unsupported padding: " + padding);
		try {
			setTransformation(OAEP);
		} catch (NoSuchPaddingException e) {
			throw e;
		} catch (Exception e) {
			throw new NoSuchPaddingException(e.toString());
		}
	}

	public void init(int opmode, Key key) throws InvalidKeyException
	{
		try {
			// indexOf greater than 0 means "/CBC/" follows an algorithm name. So
			// "SEED/CBC/PKCS5Padding" gets the default IV, while "RSA/ECB/PKCS1Padding" is
			// initialised without parameters. An IV rejection surfaces as InvalidKeyException.
			if (transformation.toUpperCase().indexOf("/CBC/") > 0)
				init(opmode, key, new IvParameterSpec(defaultIV()));
			else
				cipher.init(opmode, key);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// The underlying cipher is handed the standard JCE IvParameterSpec rather than the
		// project's own class. Other parameter specs pass through unchanged.
		if (params instanceof IvParameterSpec)
			params = new javax.crypto.spec.IvParameterSpec(((IvParameterSpec)params).getIV());
		cipher.init(opmode, key, params);
	}

	private byte[] defaultIV()
	{
		byte[] iv = new byte[cipher.getBlockSize()];
		System.arraycopy(DEFAULT_IV, 0, iv, 0, iv.length);
		return iv;
	}

	/**
	 * @return the output, byte[0] if there is none yet
	 */
	public byte[] update(byte[] input, int offset, int len)
	{
		// The JCE cipher returns null when too little input is buffered to complete a block, for
		// example 10 bytes into SEED/CBC. Callers get an empty array instead.
		byte[] out = cipher.update(input, offset, len);
		return out == null ? new byte[0] : out;
	}

	public byte[] update(byte[] input)
	{
		return update(input, 0, input.length);
	}

	public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException
	{
		return doFinal(null, 0, 0);
	}

	public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException
	{
		return doFinal(input, 0, input == null ? 0 : input.length);
	}

	/**
	 * A null input only flushes the buffered bytes and adds the padding.
	 */
	public byte[] doFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException
	{
		try {
			if (input == null)
				return cipher.doFinal();
			return cipher.doFinal(input, offset, len);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		} catch (javax.crypto.BadPaddingException e) {
			throw new BadPaddingException(e.getMessage());
		}
	}

	/**
	 * @return 16 for SEED/ARIA/AES, 8 for DESede, 0 for RSA
	 */
	public int getBlockSize()
	{
		// RSA is recognised by name, so the result is 0 whatever the underlying RSA cipher
		// reports.
		if (transformation.toUpperCase().startsWith("RSA"))
			return 0;
		return cipher.getBlockSize();
	}
}
