/*
 * Acts as a JCA KeyFactorySpi that turns DSA-style specs or encoded specs into KCDSA key objects.
 * Public keys come from a DSAPublicKeySpec (y, p, q, g) or from X509EncodedKeySpec DER. Private
 * keys come from a DSAPrivateKeySpec (x, p, q, g) or from PKCS8EncodedKeySpec DER. Any other spec
 * raises InvalidKeySpecException, exporting a key spec is not offered, and translation accepts
 * only keys that are already KCDSA classes.
 */
package zenvetia.provider.kcdsa;

import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * KeyFactory "KCDSA1": KCDSAPublicKeySpec or KCDSAEncodedKeySpec (X.509) give a KCDSAPublicKey,
 * KCDSAPrivateKeySpec or PKCS8EncodedKeySpec a KCDSAPrivateKey.
 */
public class KCDSAKeyFactory extends KeyFactorySpi {

	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
	{
		if (keySpec instanceof DSAPublicKeySpec) {
			DSAPublicKeySpec s = (DSAPublicKeySpec)keySpec;
			return new KCDSAPublicKey(s.getY(), s.getP(), s.getQ(), s.getG());
		}
		// Parse errors inside the KCDSAPublicKey constructor already arrive as
		// InvalidKeySpecException and pass straight through.
		if (keySpec instanceof X509EncodedKeySpec)
			return new KCDSAPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
		throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
	}

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
	{
		if (keySpec instanceof DSAPrivateKeySpec) {
			DSAPrivateKeySpec s = (DSAPrivateKeySpec)keySpec;
			return new KCDSAPrivateKey(s.getX(), s.getP(), s.getQ(), s.getG());
		}
		if (keySpec instanceof PKCS8EncodedKeySpec)
			return new KCDSAPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded());
		throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
	}

	protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException
	{
		// Every call fails, whatever key or spec class is passed.
		throw new InvalidKeySpecException("Not supported");
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException
	{
		// Returns the same instance unchanged; a DSA key of another class is refused rather than
		// converted.
		if (key instanceof KCDSAPublicKey || key instanceof KCDSAPrivateKey)
			return key;
		throw new InvalidKeyException("Not a KCDSA key");
	}
}
