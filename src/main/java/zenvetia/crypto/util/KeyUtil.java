/*
 * Decrypts a password-protected private key given as DER or as PEM/Base64 text. The constructor
 * normalizes the input to DER and parses it once into an EncryptedPrivateKeyInfo. getPrivateKey
 * then picks the decryption scheme from the encryption algorithm OID, derives the key from the
 * password, decrypts, and turns the resulting PKCS#8 bytes into a key through KeyFactory.
 */
package zenvetia.crypto.util;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import zenvetia.core.javax.crypto.KICACipher;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs.AlgorithmIdPBES2;
import zenvetia.crypto.pkcs.EncryptedPrivateKeyInfo;
import zenvetia.crypto.pkcs.PrivateKeyInfo;

/**
 * 암호화된 개인키(EncryptedPrivateKeyInfo)를 복호화하는 Class
 * <pre>
 * (1) DER 또는 PEM/Base64 형식을 읽는다.
 * (2) PBES2(PBKDF2-HMAC-SHA1, SEED-CBC)와 PBEwithSHA1andSEED-CBC(1.2.410.200004.1.15, 이전 형식 1.2.840.113549.1.5.3)를 지원한다.
 * (3) RSA 또는 KCDSA 개인키를 반환한다.
 * </pre>
 */
public class KeyUtil {

	private EncryptedPrivateKeyInfo encPrivKeyInfo;

	/**
	 * @param encPrivKey DER 또는 PEM/Base64 형식의 암호화된 개인키
	 */
	public KeyUtil(byte[] encPrivKey) throws InvalidBase64Exception, Asn1Exception {
		byte[] der = encPrivKey;
		if (encPrivKey == null || encPrivKey.length == 0)
			throw new Asn1Exception("encrypted private key is empty");
		// A first byte of 0x30, the DER SEQUENCE tag, is taken as DER as is. Any other first byte
		// is treated as text: every "-----...-----" armour marker is removed and the rest is
		// Base64-decoded.
		if (encPrivKey[0] != 0x30)
			der = Base64Util.decode(new String(encPrivKey).replaceAll("-----[^-]*-----", ""));
		encPrivKeyInfo = new EncryptedPrivateKeyInfo(der);
		// Rejects input whose algorithm identifier could not be read, so getPrivateKey can call
		// getOid on it without a null check.
		if (encPrivKeyInfo.getEncryptionAlgorithm() == null)
			throw new Asn1Exception("invalid EncryptedPrivateKeyInfo");
	}

	/**
	 * 비밀번호로 개인키를 복호화한다.
	 * @param passwd 개인키 비밀번호
	 * @return 개인키
	 */
	public PrivateKey getPrivateKey(String passwd) throws GeneralSecurityException, Asn1Exception {
		String oid = encPrivKeyInfo.getEncryptionAlgorithm().getOid();
		byte[] encrypted = encPrivKeyInfo.getEncryptedKey();
		byte[] decrypted;

		if (oid.equals("1.2.840.113549.1.5.13")) {
			AlgorithmIdPBES2 pbes2 = encPrivKeyInfo.getAlgorithmIdPBES2();
			if (pbes2 == null)
				throw new Asn1Exception("invalid PBES2 parameters");
			// PBEKeySpec takes the key length in bits, so the byte length dkLen is multiplied by
			// 8; for example, dkLen 16 asks for a 128-bit key. A null passwd throws
			// NullPointerException here and in the PBE branch.
			byte[] key = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(passwd.toCharArray(), pbes2.getSalt(), pbes2.getIterationCount(), pbes2.getDKLen() * 8)).getEncoded();
			KICACipher cipher = KICACipher.getInstance("SEED/CBC/PKCS5", "ZenveTia_advance");
			cipher.init(CipherUtil.DECRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(pbes2.getIV()));
			decrypted = cipher.doFinal(encrypted);
		} else if (oid.equals("1.2.410.200004.1.15") || oid.equals("1.2.840.113549.1.5.3")) {
			byte[] salt;
			int iterations;
			// The parameters must be a SEQUENCE of the salt (OCTET STRING) followed by the
			// iteration count (INTEGER). A wrong cast or a missing element is reported as
			// Asn1Exception instead of escaping as a runtime exception.
			try {
				Sequence params = (Sequence)encPrivKeyInfo.getEncryptionAlgorithm().getParameters();
				salt = ((OctetString)params.getComponents().elementAt(0)).getBytes();
				iterations = ((zenvetia.crypto.asn1.Integer)params.getComponents().elementAt(1)).getInt();
			} catch (RuntimeException e) {
				throw new Asn1Exception("invalid PBE parameters");
			}
			KICACipher cipher = KICACipher.getInstance("PBEwithSHA1andSEED-CBC", "ZenveTia_advance");
			cipher.init(CipherUtil.DECRYPT_MODE, new PBEKey(passwd.getBytes()), new PBEParameterSpec(salt, iterations));
			decrypted = cipher.doFinal(encrypted);
		} else {
			throw new NoSuchAlgorithmException("unsupported encryption algorithm: " + oid);
		}

		String keyAlg;
		try {
			keyAlg = new PrivateKeyInfo(decrypted).getAlgorithmId().getOid();
		} catch (RuntimeException e) {
			// 잘못된 비밀번호로 복호화된 값
			throw new Asn1Exception("invalid PrivateKeyInfo");
		}
		// Only the rsaEncryption OID uses the default RSA KeyFactory. Every other key OID,
		// recognized or not, is handed to the provider's KCDSA1 factory.
		if (keyAlg.equals("1.2.840.113549.1.1.1"))
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decrypted));
		return KeyFactory.getInstance("KCDSA1", "ZenveTia_advance").generatePrivate(new PKCS8EncodedKeySpec(decrypted));
	}
}
