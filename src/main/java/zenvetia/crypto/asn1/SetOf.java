/*
 * Constructed SET whose encode sorts members added by addComponent by their DER bytes, while a set
 * filled by doDecode re-encodes its members in the order they were received.
 */
package zenvetia.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * SET, SET OF; members added by addComponent are sorted on encode (X.690 11.6),
 * decoded members keep their order
 */
public class SetOf extends Constructed {

	private boolean decoded = false;

	public SetOf()
	{
		tagNum = 17;
	}

	protected void doDecode(byte[] buf, int[] marks) throws Asn1Exception
	{
		super.doDecode(buf, marks);
		decoded = true;
	}

	public byte[] encode()
	{
		if (decoded)
			return super.encode();
		byte[][] enc = new byte[components.size()][];
		for (int i = 0; i < enc.length; i++)
			enc[i] = ((Asn1) components.elementAt(i)).encode();
		Arrays.sort(enc, (a, b) -> {
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				// Bytes compare unsigned, and missing bytes count as 0, so a shorter encoding
				// sorts first unless the longer one goes on with zeros.
				int x = i < a.length ? a[i] & 0xFF : 0;
				int y = i < b.length ? b[i] & 0xFF : 0;
				if (x != y)
					return x - y;
			}
			return 0;
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < enc.length; i++)
			out.write(enc[i], 0, enc[i].length);
		return encodeTLV(true, out.toByteArray());
	}
}
