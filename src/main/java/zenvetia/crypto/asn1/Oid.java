/*
 * OBJECT IDENTIFIER primitive that converts between dotted text and base-128 contents: the
 * constructor encodes the arcs, and getOid turns the contents back into dotted text.
 */
package zenvetia.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * OBJECT IDENTIFIER
 */
public class Oid extends Primitive {

	public Oid()
	{
		tagNum = 6;
	}

	/**
	 * @param oid dotted form, e.g. "1.2.840.113549.1.7.2"
	 */
	public Oid(String oid)
	{
		tagNum = 6;
		StringTokenizer st = new StringTokenizer(oid, ".");
		BigInteger first = new BigInteger(st.nextToken());
		// The first two arcs share one subidentifier, first*40+second, so "1.2" gives 42.
		BigInteger arc = first.multiply(BigInteger.valueOf(40));
		if (st.hasMoreTokens())
			arc = arc.add(new BigInteger(st.nextToken()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			// The arc takes one byte per 7 bits, and a zero arc has bitLength 0, so it gets one
			// byte. Example: 840 has 10 bits, so it takes 2 bytes, 0x86 0x48.
			byte[] b = new byte[(arc.bitLength() + 6) / 7 + (arc.signum() == 0 ? 1 : 0)];
			for (int i = b.length - 1; i >= 0; i--) {
				// Bytes are filled from the end, and only the last one has bit 8 clear, which
				// marks the end of the arc.
				b[i] = (byte) ((arc.intValue() & 0x7F) | (i == b.length - 1 ? 0 : 0x80));
				arc = arc.shiftRight(7);
			}
			out.write(b, 0, b.length);
			if (!st.hasMoreTokens())
				break;
			arc = new BigInteger(st.nextToken());
		}
		contents = out.toByteArray();
	}

	public String getOid()
	{
		StringBuffer sb = new StringBuffer();
		BigInteger arc = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < contents.length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(contents[i] & 0x7F));
			if ((contents[i] & 0x80) != 0)
				continue;
			if (first) {
				// A first value of 80 or more belongs to top arc 2: 42 gives 1.2 and 100 gives
				// 2.20.
				int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
				first = false;
			} else {
				sb.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		return sb.toString();
	}

	public void info(int dep)
	{
		depth = dep + 1;
		spit();
		System.out.println("OBJECT IDENTIFIER " + getOid());
	}
}
