package zenvetia.crypto.asn1;

/**
 * a tagged constructed value: EXPLICIT [n] or IMPLICIT constructed [n]
 */
public class Explicit extends Constructed {

	/**
	 * context class, the tag number is set later
	 */
	public Explicit()
	{
		tagClass = (byte) 0x80;
	}

	public Explicit(byte tagClass, int tagNum)
	{
		this.tagClass = tagClass;
		this.tagNum = tagNum;
	}

	/**
	 * the first component
	 */
	public Asn1 getComponent()
	{
		return components.isEmpty() ? null : (Asn1) components.elementAt(0);
	}
}
