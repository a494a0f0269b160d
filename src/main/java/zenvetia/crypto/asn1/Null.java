/*
 * NULL primitive; its contents stay the empty array it starts with from Primitive.
 */
package zenvetia.crypto.asn1;

/**
 * NULL
 */
public class Null extends Primitive {

	public Null()
	{
		tagNum = 5;
	}
}
