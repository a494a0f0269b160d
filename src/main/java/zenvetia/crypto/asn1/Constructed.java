package zenvetia.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * an ASN.1 value with constructed encoding; its components are decoded generically
 */
public abstract class Constructed extends Asn1 {

	protected Vector components = new Vector();

	public void addComponent(Asn1 component)
	{
		components.addElement(component);
	}

	public Vector getComponents()
	{
		return components;
	}

	/**
	 * decodes the first element of buf, trailing bytes are ignored; the own tag is kept
	 */
	protected void doDecode(byte[] buf) throws Asn1Exception
	{
		doDecode(buf, new int[] {0});
	}

	/**
	 * decodes the element at marks[0], any constructed identifier is accepted; the own tag is kept
	 */
	protected void doDecode(byte[] buf, int[] marks) throws Asn1Exception
	{
		int[] h = readHeader(buf, marks);
		if ((h[0] & 0x20) == 0)
			throw new Asn1Exception("primitive encoding where constructed expected");
		components = new Vector();
		int[] inner = {h[2], h[3]};
		while (inner[0] < h[3])
			components.addElement(Asn1.decode(buf, inner));
		marks[0] = h[3];
	}

	protected byte[] encodeComponents(Vector comps)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < comps.size(); i++) {
			byte[] b = ((Asn1) comps.elementAt(i)).encode();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	public byte[] encode()
	{
		return encodeTLV(true, encodeComponents(components));
	}

	public void info(int dep)
	{
		depth = dep + 1;
		spit();
		System.out.println("[" + (tagClass & 0xFF) + "," + tagNum + "] {");
		for (int i = 0; i < components.size(); i++)
			((Asn1) components.elementAt(i)).info(depth);
		spit();
		System.out.println("}");
	}
}
