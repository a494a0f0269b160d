/*
 * Holds an ASN.1 UTF8String with tag number 12, keeping the text as UTF-8 bytes in contents;
 * decode fills a blank instance through the shared doDecode, and the getters turn contents back
 * into a Java string.
 */
package zenvetia.crypto.asn1;

import java.io.UnsupportedEncodingException;

public class UTF8String extends Primitive{

	/**
	 * blank UTF8String
	 */
	public UTF8String()
	{
		tagNum = 12;
	}

	/**
	 * make UTF8String
	 * @param value
	 */
	public UTF8String(String value)
	{
		tagNum = 12;
		try {
			contents = value.getBytes("UTF8");
		} catch (UnsupportedEncodingException usee) {
			usee.printStackTrace();
		}
	}

	public static Asn1 decode(byte buf[], int[] marks) throws Asn1Exception
	{
		UTF8String retval = new UTF8String();
		retval.doDecode(buf, marks);
		return retval;
	}

	/**
	 * contents decoded as UTF-8
	 */

	public String getName()
	{
		String retValue = null;
		try {
			retValue = new String(contents, "UTF8");
		} catch (UnsupportedEncodingException usee) {
			usee.printStackTrace();
		}
		return retValue;
	}


	public void info(int dep)
	{
		depth = dep + 1;
		spit();
		System.out.print("UTF8 STRING ");
		System.out.println(new String(contents));
	}

	/**
	 * Decodes with the platform default charset, not UTF-8, so non-ASCII text may differ from
	 * getName.
	 */
	public String getNameNonUTF8()
	{
		return (new String(contents));
	}

	/**
	 * If charsetString names an unsupported charset, the stack trace is printed and the platform
	 * default charset is used, so a string is still returned.
	 */
	public String getNameNonUTF8(String charsetString)
	{
		try{
			return new String (contents, charsetString);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			return (new String(contents));
		}
	}

}
