package zenvetia.crypto.asn1;

/**
 * an ASN.1 value with primitive encoding, also any primitive of an unknown tag
 */
public class Primitive extends Asn1 {

	protected byte[] contents = new byte[0];

	public Primitive()
	{
	}

	/**
	 * decodes the element at marks[0], the tag is taken from the input
	 */
	protected void doDecode(byte[] buf, int[] marks) throws Asn1Exception
	{
		int[] h = readHeader(buf, marks);
		if ((h[0] & 0x20) != 0)
			throw new Asn1Exception("constructed encoding where primitive expected");
		tagClass = (byte) (h[0] & 0xC0);
		tagNum = h[1];
		contents = new byte[h[3] - h[2]];
		System.arraycopy(buf, h[2], contents, 0, contents.length);
		marks[0] = h[3];
	}

	/**
	 * the value octets
	 */
	public byte[] getBytes()
	{
		return contents;
	}

	/**
	 * the contents octets as encoded
	 */
	public byte[] getContents()
	{
		return contents;
	}

	public byte[] encode()
	{
		return encodeTLV(false, contents);
	}

	public void info(int dep)
	{
		depth = dep + 1;
		spit();
		System.out.print("[" + (tagClass & 0xFF) + "," + tagNum + "] ");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contents.length; i++)
			sb.append(java.lang.Integer.toHexString(0x100 | (contents[i] & 0xFF)).substring(1));
		System.out.println(sb.toString());
	}
}
