package zenvetia.crypto.asn1;

/**
 * BIT STRING of whole octets; the contents start with the unused-bits octet
 */
public class BitString extends Primitive {

	public BitString()
	{
		tagNum = 3;
	}

	public BitString(byte[] bytes)
	{
		tagNum = 3;
		contents = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, contents, 1, bytes.length);
	}

	/**
	 * the bits without the unused-bits octet
	 */
	public byte[] getBytes()
	{
		byte[] retval = new byte[Math.max(contents.length - 1, 0)];
		System.arraycopy(contents, contents.length - retval.length, retval, 0, retval.length);
		return retval;
	}
}
