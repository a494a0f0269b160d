package zenvetia.core.provider.pbe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.MessageDigest;

/**
 * Derives key or IV bytes from a password
 */
public interface PBEKeyDerivation {

	/**
	 * @param opmode 1 key, 2 IV, 3 MAC key
	 */
	public byte[] generateKey(int opmode, MessageDigest md, Key key, AlgorithmParameterSpec params, int keyLen) throws InvalidKeyException, InvalidAlgorithmParameterException;
}
