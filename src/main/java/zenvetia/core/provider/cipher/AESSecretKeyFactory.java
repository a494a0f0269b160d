/*
 * Exposes a public no-argument constructor so the JCA can instantiate it by name.
 */
package zenvetia.core.provider.cipher;

/**
 * AES secret key factory
 */
public class AESSecretKeyFactory extends org.bouncycastle.jcajce.provider.symmetric.AES.KeyFactory {

	public AESSecretKeyFactory()
	{
		super();
	}
}
