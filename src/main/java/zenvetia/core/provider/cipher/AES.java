package zenvetia.core.provider.cipher;

/**
 * AES cipher (mode and padding from the transformation)
 */
public class AES extends org.bouncycastle.jcajce.provider.symmetric.AES.ECB {

	public AES()
	{
		super();
	}
}
