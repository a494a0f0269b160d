package zenvetia.crypto.asn1;

/**
 * SEQUENCE, SEQUENCE OF
 */
public class Sequence extends Constructed {

	public Sequence()
	{
		tagNum = 16;
	}
}
