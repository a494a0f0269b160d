package zenvetia.crypto.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Base of every ASN.1 (DER) value.
 * <pre>
 * identifier octet = tagClass | (constructed ? 0x20 : 0) | tagNum
 * </pre>
 * marks[0] is the offset of the identifier on entry and the offset past the element on return;
 * marks[1], where given, is the limit the element must end before.
 */
public abstract class Asn1 {

	/** 0x00 universal, 0x40 application, 0x80 context, 0xC0 private */
	protected byte tagClass = 0x00;
	protected int tagNum;
	protected int depth;

	public abstract byte[] encode();

	public abstract void info(int dep);

	public int getTagNumber()
	{
		return tagNum;
	}

	public void setTagNumber(int tagNum)
	{
		this.tagNum = tagNum;
	}

	public byte getTagClass()
	{
		return tagClass;
	}

	public void setTagClass(byte tagClass)
	{
		this.tagClass = tagClass;
	}

	/**
	 * decodes the first element of buf, trailing bytes are ignored
	 */
	public static Asn1 decode(byte[] buf) throws Asn1Exception
	{
		return decode(buf, new int[] {0});
	}

	/**
	 * decodes the element at marks[0] into the class of its identifier
	 */
	public static Asn1 decode(byte[] buf, int[] marks) throws Asn1Exception
	{
		int[] h = readHeader(buf, marks);
		int id = h[0];
		Asn1 retval;
		if ((id & 0x20) != 0) {
			Constructed c;
			if (id == 0x30)
				c = new Sequence();
			else if (id == 0x31)
				c = new SetOf();
			else
				c = new Explicit();
			c.doDecode(buf, marks);
			retval = c;
		} else {
			Primitive p;
			switch ((id & 0xC0) == 0 ? h[1] : -1) {
				case 0x01: p = new Boolean(); break;
				case 0x02: p = new Integer(); break;
				case 0x03: p = new BitString(); break;
				case 0x04: p = new OctetString(); break;
				case 0x05: p = new Null(); break;
				case 0x06: p = new Oid(); break;
				case 0x0C: p = new UTF8String(); break;
				case 0x13: p = new PrintableString(); break;
				case 0x14: p = new T61String(); break;
				case 0x16: p = new IA5String(); break;
				case 0x17: p = new UTCTime(); break;
				case 0x18: p = new GeneralizedTime(); break;
				case 0x1E: p = new BMPString(); break;
				default: p = new Primitive();
			}
			p.doDecode(buf, marks);
			retval = p;
		}
		retval.tagClass = (byte) (id & 0xC0);
		retval.tagNum = h[1];
		return retval;
	}

	/**
	 * reads identifier and length at marks[0]
	 * @return {first identifier octet, tag number, contents offset, contents end}
	 */
	static int[] readHeader(byte[] buf, int[] marks) throws Asn1Exception
	{
		if (buf == null)
			throw new Asn1Exception("no data");
		int limit = marks.length > 1 ? marks[1] : buf.length;
		if (limit > buf.length)
			limit = buf.length;
		int pos = marks[0];
		if (pos < 0 || pos + 2 > limit)
			throw new Asn1Exception("truncated data at " + pos);
		int id = buf[pos++] & 0xFF;
		int num = id & 0x1F;
		if (num == 0x1F) {
			num = 0;
			int b;
			do {
				if (pos >= limit)
					throw new Asn1Exception("truncated tag");
				b = buf[pos++] & 0xFF;
				num = (num << 7) | (b & 0x7F);
			} while ((b & 0x80) != 0);
			if (pos >= limit)
				throw new Asn1Exception("truncated length");
		}
		int len = buf[pos++] & 0xFF;
		if (len > 0x80 && len <= 0x84) {
			int n = len - 0x80;
			if (pos + n > limit)
				throw new Asn1Exception("truncated length");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (buf[pos++] & 0xFF);
		} else if (len >= 0x80) {
			throw new Asn1Exception("unsupported length form " + len);
		}
		if (len < 0 || pos + len > limit)
			throw new Asn1Exception("truncated contents at " + pos);
		return new int[] {id, num, pos, pos + len};
	}

	/**
	 * DER identifier, length and contents
	 */
	protected byte[] encodeTLV(boolean constructed, byte[] contents)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(contents.length + 8);
		int id = (tagClass & 0xC0) | (constructed ? 0x20 : 0);
		if (tagNum < 0x1F) {
			out.write(id | tagNum);
		} else {
			out.write(id | 0x1F);
			for (int s = 28; s > 0; s -= 7)
				if ((tagNum >>> s) != 0)
					out.write(0x80 | ((tagNum >>> s) & 0x7F));
			out.write(tagNum & 0x7F);
		}
		int len = contents.length;
		if (len < 0x80) {
			out.write(len);
		} else {
			int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(len >>> (8 * i));
		}
		out.write(contents, 0, len);
		return out.toByteArray();
	}

	/**
	 * prints the indent of this depth
	 */
	protected void spit()
	{
		for (int i = 0; i < depth; i++)
			System.out.print("  ");
	}
}
