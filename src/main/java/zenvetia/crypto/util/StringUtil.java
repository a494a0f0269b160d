/*
 * Keeps a mutable string in target that most instance methods rewrite and return, while twin
 * methods take the string as a parameter and leave target alone. Static helpers replace
 * substrings, break text into 64-character lines (optionally between certificate BEGIN/END
 * markers), strip line breaks and reformat compact time strings. The subset, find, findlast and
 * bextract methods work on target encoded with the platform default charset, so their offsets
 * count bytes, not characters. Exceptions caught in encoding and in the bextract methods leave
 * their log text in stackTraceMsg, readable through getStackTraceMsg.
 */
package zenvetia.crypto.util;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class StringUtil {

	/**
	 * Working buffer for the parameterless variants; extract() sets it to null, after which
	 * extract(int) returns "".
	 */
	String target = null;

	/**
	 * Set only when encoding or a bextract method catches an exception; a later success does not
	 * clear it.
	 */
	protected String stackTraceMsg; 
	protected Debug debug;	
	public String getStackTraceMsg() {		
		return this.stackTraceMsg; 
	} 
	/**
	 * Starts with an empty buffer, so the Append and insert methods can concatenate without a null
	 * check.
	 */
	public StringUtil() {
		target = new String();
		debug = new Debug();
	}

	/**
	 * Copies src into the buffer; a null src throws here.
	 */
	public StringUtil(String src) {
		target = new String(src);
		debug = new Debug();
	}

	/**
	 * Turns the chars back into bytes, one byte per char, as ISO-8859-1, then decodes those bytes
	 * with enc. On an unknown enc the buffer is left unchanged.
	 */
	public void encoding(String enc){	
		try {
			target = new String(target.getBytes("8859_1"),enc);
		} catch ( UnsupportedEncodingException e ) {
			stackTraceMsg = Debug.logException(e);
 		}		
	}	
	
	/**
	 * Same byte reinterpretation into KSC5601; on any exception the input comes back unchanged
	 * instead of failing.
	 */
	public static String toKor(String en){
		if(en == null) return null;
		try {
			return new String(en.getBytes("8859_1"),"KSC5601");
		} catch ( Exception er ) {
			return en;
 		}		
	}
	
	public String htmlSpecialChars(String source)
	{
		// "&" must be escaped first, or the "&" added by the later entities would become "&amp;";
		// "<" has to end up as "&lt;", not "&amp;lt;".
		source = replace(source, "&", "&amp;");
		source = replace(source, "\"", "&quot;");
		source = replace(source, "<", "&lt;");
		source = replace(source, ">", "&gt;");

		return source;
	}

	public String htmlSpecialChars()
	{
		// Same order rule as the parameter version, applied to the buffer.
		target = replace(target, "&", "&amp;");
		target = replace(target, "\"", "&quot;");
		target = replace(target, "<", "&lt;");
		target = replace(target, ">", "&gt;");

		return target;
	}

	/**
	 * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
	 */
	public String unhtmlSpecialChars(String source)
	{
		source = replace(source, "&quot;", "\"");
		source = replace(source, "&lt;", "<");
		source = replace(source, "&gt;", ">");
		source = replace(source, "&amp;", "&");

		return source;
	}

	public String unhtmlSpecialChars()
	{
		target = replace(target, "&quot;", "\"");
		target = replace(target, "&lt;", "<");
		target = replace(target, "&gt;", ">");
		target = replace(target, "&amp;", "&");

		return target;
	}


	/**
	 * Returns null if any argument is null.
	 */
	public static String replace (String source, String src, String dest)
	{
		int fromIndex = 0;
		String prefixstr, suffixstr;
		if(source == null || src == null || dest == null) return null;

		while( source.indexOf(src, fromIndex) != -1 )
		{
			prefixstr = source.substring(0, source.indexOf(src, fromIndex));
			suffixstr = source.substring(source.indexOf(src, fromIndex)+src.length(), source.length());
			source = prefixstr + dest + suffixstr;
			// Resumes the scan after the inserted dest, so a dest that contains src is not
			// replaced again: "a&b" with "&" to "&amp;" gives "a&amp;b", next search starts at 6
			// and finds nothing.
			fromIndex = prefixstr.length() + dest.length();
		}

		return source;
	}


	/**
	 * Replaces at most count occurrences, from left to right; a count of zero or less returns
	 * source unchanged.
	 */
	public static String replace (String source, String src, String dest, int count)
	{
		int i = 0;
		if(source == null || src == null || dest == null) return null;

		int fromIndex = 0;
		while( source.indexOf(src, fromIndex) != -1 && i<count )
		{
			String prefixstr = source.substring(0, source.indexOf(src, fromIndex));
			String suffixstr = source.substring(source.indexOf(src, fromIndex)+src.length(), source.length());
			source = prefixstr + dest + suffixstr;
			fromIndex = prefixstr.length() + dest.length();
			i++;
		}

		return source;
	}

	/**
	 * Rewrites the buffer in place with the same left-to-right scan as the static replace.
	 */
	public String replace(String src, String dest)
	{
		String prefixstr, suffixstr;
		if(target == null || src == null || dest == null) return null;
		int fromIndex = 0;

		while( target.indexOf(src, fromIndex) != -1 )
		{
			prefixstr = target.substring(0, target.indexOf(src, fromIndex));
			suffixstr = target.substring(target.indexOf(src, fromIndex)+src.length(), target.length());
			target = prefixstr + dest + suffixstr;
			fromIndex = prefixstr.length() + dest.length();
		}

		return target;
	}


	public static String insertCRLFToCert (String cert)
	{
		String header = "-----BEGIN CERTIFICATE-----";
		String footer = "-----END CERTIFICATE-----";

		StringBuffer sb = new StringBuffer();

		// Existing markers are removed first so they are not doubled when the result is wrapped
		// again.
		cert = StringUtil.replace(cert, header, "");
		cert = StringUtil.replace(cert, footer, "");

		sb.append(header + "\n");

		// Cuts the body into 64-character lines: a 130-character body gives lines of 64, 64 and 2.
		// Line breaks already in the body count toward the 64.
		for(int i = 0; i < cert.length(); i = i+64)	{
			String tmp = "";
			try	{
				tmp = cert.substring(i, i+64);
			}catch(IndexOutOfBoundsException ioobe)	{
				tmp = cert.substring(i);
			}
			sb.append(tmp);
			sb.append("\n");
		}

		sb.append(footer);

		return sb.toString();
	}

	/**
	 * Same 64-character chunking with no markers; every chunk, the last included, ends in "\n",
	 * and an empty input gives "".
	 */
	public static String insertCRLF (String so)
	{
		StringBuffer sb = new StringBuffer();

		for(int i = 0; i < so.length(); i = i+64)
		{
			String tmp = "";
			try
			{
				tmp = so.substring(i, i+64);
			}catch(IndexOutOfBoundsException ioobe)
			{
				tmp = so.substring(i);
			}
			sb.append(tmp);
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Like insertCRLFToCert, but with caller-supplied header and footer strings.
	 */
	public static String insertCRLF (String cert, String header, String footer)
	{
		StringBuffer sb = new StringBuffer();

		cert = StringUtil.replace(cert, header, "");
		cert = StringUtil.replace(cert, footer, "");

		sb.append(header + "\n");

		for(int i = 0; i < cert.length(); i = i+64)	{
			String tmp = "";
			try	{
				tmp = cert.substring(i, i+64);
			}catch(IndexOutOfBoundsException ioobe)	{
				tmp = cert.substring(i);
			}
			sb.append(tmp);
			sb.append("\n");
		}

		sb.append(footer);

		return sb.toString();
	}

	/**
	 * Forces source to exactly index characters, padding with spaces or truncating, then appends
	 * src: ("ab", 4, "X") gives "ab  X" and ("abcdef", 3, "X") gives "abcX".
	 */
	public String insertLeft(String source, int index, String src)
	{
		if( index < 0 ) return source;
		int i;
		if( src.equals("") ) return source;

		if( source.length() < index)				
		{
			for( i = source.length(); i < index; i++)
			{
				source = source + " ";
			}
		}
		else if(source.length() > index)
		{
			source = source.substring(0, index);
		}
		source = source + src;


		return source;
	}

	/**
	 * Buffer variant of insertLeft; a negative index or an empty src leaves the buffer unchanged.
	 */
	public String insertLeft(int index, String src)
	{
		if( index < 0 ) return target;
		src = KicaUtil.nvl(src);
		int i;
		if( src.equals("") ) return target;

		if( target.length() < index)				
		{
			for( i = target.length(); i < index; i++)
			{
				target = target + " ";
			}
		}
		else if(target.length() > index)
		{
			target = target.substring(0, index);
		}
		target = target + src;

		return target;
	}


	public String insertLeftwithLength(String source, int index, String src, int len)
	{
		if( index < 0 ) return source;
		src = KicaUtil.nvl(src);
		int i;
		if( src.equals("") ) return source;
		// src is cut to len before placement, so at most len characters follow position index.
		if( src.length() > len )							// if cut case
			src = src.substring(0,len);

		if( source.length() < index)				
		{
			for( i = source.length(); i < index; i++)
			{
				source = source + " ";
			}
		}
		else if(source.length() > index)
		{
			source = source.substring(0, index);
		}
		source = source + src;


		return source;
	}

	/**
	 * Buffer variant of insertLeftwithLength.
	 */
	public String insertLeftwithLength(int index, String src, int len)
	{
		if( index < 0 ) return target;
		src = KicaUtil.nvl(src);
		int i;
		if( src.equals("") ) return target;
		if( src.length() > len )							// if cut case
			src = src.substring(0,len);

		if( target.length() < index)				
		{
			for( i = target.length(); i < index; i++)
			{
				target = target + " ";
			}
		}
		else if(target.length() > index)
		{
			target = target.substring(0, index);
		}
		target = target + src;

		return target;
	}


	/**
	 * Pads source with spaces to length index+1, then overwrites its tail with src so src ends at
	 * the last position: ("abc", 5, "XY") pads to "abc   " and gives "abc XY".
	 */
	public String insertRight(String source, int index, String src)
	{
		if( index < 0 ) return source;
		src = KicaUtil.nvl(src);
		int i;
		if( src.equals("") ) return source;

		// When source is already longer than index no padding happens and src overwrites the end
		// of source, not position index: ("abcdefg", 2, "X") gives "abcdefX".
		for( i = index - source.length() + 1; i > 0; i--)
		{
			source = source + " ";
		}
		// An overlong src is cut to one less than the source length, keeping the first source
		// character: ("ab", 0, "XYZ") gives "aX".
		if(src.length() > source.length())
		{
			src = src.substring(0, source.length()-1);
		}
		source = source.substring(0, source.length()-src.length());
		source = source + src;

		return source;
	}

	/**
	 * Buffer variant of insertRight, with the same padding and tail overwrite.
	 */
	public String insertRight(int index, String src)
	{
		if( index < 0 ) return target;
		src = KicaUtil.nvl(src);
		int i;
		if( src.equals("") ) return target;

		for( i = index - target.length() + 1; i > 0; i--)
		{
			target = target + " ";
		}
		if(src.length() > target.length())
		{
			src = src.substring(0, target.length()-1);
		}
		target = target.substring(0, target.length()-src.length());
		target = target + src;

		return target;
	}


	/**
	 * insertRight with src first cut to len characters.
	 */
	public String insertRightwithLength(String source, int index, String src, int len)
	{
		if( index < 0 ) return source;
		src = KicaUtil.nvl(src);
		int i;
		if( src.equals("") ) return source;
		if( src.length() > len )							// if cut case
			src = src.substring(0,len);

		for( i = index - source.length() + 1; i > 0; i--)
		{
			source = source + " ";
		}
		if(src.length() > source.length())
		{
			src = src.substring(0, source.length()-1);
		}
		source = source.substring(0, source.length()-src.length());
		source = source + src;

		return source;
	}

	/**
	 * Buffer variant of insertRightwithLength.
	 */
	public String insertRightwithLength(int index, String src, int len)
	{
		if( index < 0 ) return target;
		src = KicaUtil.nvl(src);
		int i;
		if( src.equals("") ) return target;
		if( src.length() > len )							// if cut case
			src = src.substring(0,len);

		for( i = index - target.length() + 1; i > 0; i--)
		{
			target = target + " ";
		}
		if(src.length() > target.length())
		{
			src = src.substring(0, target.length()-1);
		}
		target = target.substring(0, target.length()-src.length());
		target = target + src;

		return target;
	}

	/**
	 * Appends src as a field exactly len characters wide, truncating or space-padding: ("", "ab",
	 * 5) gives "ab   ". An empty src returns source with no padding.
	 */
	public String AppendwithLength(String source, String src, int len)
	{
		if(len <= 0) return source;
		src = KicaUtil.nvl(src);
		int i;

		if( src.equals("") ) return source;
		if( src.length() > len )							// if cut case
			src = src.substring(0,len);

		source = source + src;

		for(i = len - src.length(); i > 0; i--)
		{
			source = source + " ";
		}

		return source;
	}

	/**
	 * Buffer variant of AppendwithLength.
	 */
	public String AppendwithLength(String src, int len)
	{
		if(len <= 0) return target;
		src = KicaUtil.nvl(src);
		int i;

		if( src.equals("") ) return target;
		if( src.length() > len )							// if cut case
			src = src.substring(0,len);

		target = target + src;

		for(i = len - src.length(); i > 0; i--)
		{
			target = target + " ";
		}

		return target;
	}

	/**
	 * Appends to the buffer; an empty src leaves it untouched.
	 */
	public String Append(String src)
	{
		src = KicaUtil.nvl(src);

		if( src.equals("") ) return target;

		target = target + src;

		return target;
	}

	public String Append(String source, String src)
	{
		src = KicaUtil.nvl(src);

		if( src.equals("") ) return source;

		source = source + src;

		return source;
	}

	/**
	 * Resets the buffer to empty, which also makes the extract methods usable again after
	 * extract().
	 */
	public void renew()
	{
		target = new String();
	}

	public void renew(String newstr)
	{
		target = new String(newstr);
	}

	public String toString()
	{
		return this.target;
	}



	/**
	 * Removes and returns the first Len characters of the buffer; a Len past the end takes
	 * everything and leaves "".
	 */
	public String extract(int Len)
	{
		String retstr = null;

		if (target ==null) {
			return "";
		}

		if (target.length()<Len) {
			Len = target.length();
		}

		retstr = target.substring(0,Len);
		target = target.substring(Len);

		return retstr;
	}

	public String extract()
	{
		String retstr = null;

		if (target ==null) {
			return "";
		}

		retstr = target;
		target = null;

		return retstr;
	}

	/**
	 * Splits the buffer by bytes: the first Len bytes are decoded and returned, and the remaining
	 * bytes are decoded into the new buffer, or "" when none remain.
	 */
	public String bextract(int Len)
	{
		byte[] tempbytes = null;
		String retstr;

		try {
			// A Len of zero or less makes subset return null, and the String constructor then
			// throws, so the method returns "" with the buffer unchanged.
			tempbytes = subset(0,Len);
			retstr = new String(tempbytes);
			if (retstr.equals(""))
				retstr = new String(subset(tempbytes,0,tempbytes.length-1)) + " ";
			tempbytes = subset(Len);
			target = tempbytes == null ? "" : new String(tempbytes);
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return "";
		}

		return retstr;
	}

	/**
	 * Returns the whole buffer decoded from its bytes and clears it; an empty buffer makes subset
	 * return null, so "" comes back through the catch.
	 */
	public String bextract()
	{
		String retstr;

		try {
			retstr = new String(subset(0));
			target = null;
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return "";
		}

		return retstr;
	}

	/**
	 * Copies up to len bytes from startIndex, clipped at the array end: 10 bytes, start 8, len 5
	 * gives 2 bytes. Returns null for a negative start, a len of zero or less, or a start at or
	 * past the end.
	 */
	public byte[] subset(byte[] source, int startIndex, int len)
	{
		byte[] tempbytes;
		int i;

		if(startIndex < 0) return null;
		if(len <=0) return null;
		if(startIndex >= source.length) return null;

		if(source.length - startIndex < len)
		{
			len = source.length - startIndex;
		}

		tempbytes = new byte[len];

		for(i = 0; i < len; i++)
		{
			tempbytes[i] = source[i+startIndex];
		}

		return tempbytes;
	}


	/**
	 * Same as the array version, over the buffer's default-charset bytes.
	 */
	public byte[] subset(int startIndex, int len)
	{
		byte[] tempbytes;
		byte[] source = null;
		int i;

		source = target.getBytes();

		if(startIndex < 0) return null;
		if(len <=0) return null;
		if(startIndex >= source.length) return null;

		if(source.length - startIndex < len)
		{
			len = source.length - startIndex;
		}

		tempbytes = new byte[len];

		for(i = 0; i < len; i++)
		{
			tempbytes[i] = source[i+startIndex];
		}

		return tempbytes;
	}

	/**
	 * Copies everything from startIndex to the end; null when startIndex is negative or not inside
	 * the array.
	 */
	public byte[] subset(byte[] source, int startIndex)
	{
		byte[] tempbytes;
		int i;

		if(startIndex < 0) return null;
		if(startIndex >= source.length) return null;


		tempbytes = new byte[source.length - startIndex];

		for(i = 0; i < source.length - startIndex; i++)
		{
			tempbytes[i] = source[i+startIndex];
		}

		return tempbytes;
	}

	/**
	 * Tail copy of the buffer's bytes from startIndex, with the same null rules.
	 */
	public byte[] subset(int startIndex)
	{
		byte[] tempbytes;
		byte[] source = null;
		int i;

		source = target.getBytes();

		if(startIndex < 0) return null;
		if(startIndex >= source.length) return null;

		tempbytes = new byte[source.length - startIndex];

		for(i = 0; i < source.length - startIndex; i++)
		{
			tempbytes[i] = source[i+startIndex];
		}

		return tempbytes;
	}


	/**
	 * Arrays of different lengths are unequal; otherwise compares byte by byte and stops at the
	 * first difference.
	 */
	public boolean compare(byte[] src, byte[] dest)
	{
		int i;

		if( src.length != dest.length ) return false;

		for(i = 0; i < src.length; i++)
			if(src[i] != dest[i]) return false;

		return true;
	}


	/**
	 * Returns the first offset where btarget occurs in source, or -1; a full compare runs only
	 * where the first byte matches. A btarget longer than source skips the loop.
	 */
	public int find(byte[] source, byte[] btarget)	{
		int i;

		if(source == null) return -1;

		for(i=0; i<= source.length-btarget.length; i++)	{
			if(source[i] == btarget[0])	{
				if(compare(subset(source, i, btarget.length), btarget))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Searches the buffer's bytes, so the result is a byte offset.
	 */
	public int find(byte[] btarget)	{
		byte[] source = null;
		int i;

		source = target.getBytes();

		if(source == null) return -1;

		for(i=0; i<= source.length-btarget.length; i++)	{
			if(source[i] == btarget[0])	{
				if(compare(subset(source, i, btarget.length), btarget))
					return i;
			}
		}

		return -1;
	}

	/**
	 * Scans start positions from the last possible one downward, so it returns the rightmost
	 * match.
	 */
	public int findlast(byte[] source, byte[] btarget)	{
		int i;
		if(source == null) return -1;

		for(i=source.length-btarget.length; i>= 0; i--)	{
			if(source[i] == btarget[0])	{
				if(compare(subset(source, i, btarget.length), btarget))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Rightmost byte match within the buffer's bytes.
	 */
	public int findlast(byte[] btarget)	{
		byte[] source = null;
		int i;

		source = target.getBytes();

		if(source == null) return -1;

		for(i=source.length-btarget.length; i>= 0; i--)	{
			if(source[i] == btarget[0])	{
				if(compare(subset(source, i, btarget.length), btarget))
					return i;
			}
		}

		return -1;
	}


	/**
	 * Concatenates two arrays into a new one; if one side is null the other array itself is
	 * returned, not a copy.
	 */
	public byte[] sum(byte[] first, byte[] second)
	{
		int i;
		byte[] tempbytes;
		int firstlength=0, secondlength=0;

		if(first == null && second == null) return null;
		if(first == null)
		{
			return second;
		}
		firstlength = first.length;
		if(second == null)
		{
			return first;
		}
		secondlength = second.length;

		tempbytes = new byte[firstlength + secondlength];

		for(i=0; i < firstlength; i++)
		{
			tempbytes[i] = first[i];
		}

		for(i=firstlength; i < firstlength+secondlength; i++)
		{
			tempbytes[i] = second[i - firstlength];
		}

		return tempbytes;
	}

	/**
	 * delete CR/LF's
	 */
	public static String delCRLF(String data) {
		StringBuffer sb = new StringBuffer();
		// Treats both CR and LF as delimiters, so any run of them is dropped; other whitespace
		// stays.
		StringTokenizer st = new StringTokenizer(data,"\n\r");
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken());		
		}
		return sb.toString();
	}

	/**
	 * Adds "GMT" and a colon-separated offset to a compact digit time. Without a sign it assumes
	 * UTC: an 11-character string lacks seconds and gets "00".
	 */
	public static String getTime(String time) {
		if(time.indexOf('-')<0 && time.indexOf('+')<0) {
			if(time.length()==11) {
				return time.substring(0,10) + "00GMT+00:00";
			}
			return time.substring(0,12) + "GMT+00:00";
		}
		int index = time.indexOf('-');
		// A '-' is looked up before a '+', so it wins when both are present.
		if(index<0) index = time.indexOf('+');
		String d = time;
		// An hours-only offset gets "00" minutes: "YYMMDDhhmmss-05" becomes
		// "YYMMDDhhmmssGMT-05:00".
		if(index==time.length()-3) d = d + "00";
		// A sign at position 10 means the seconds are missing, so "00" is inserted before "GMT".
		if(index==10)
			return d.substring(0,10) + "00GMT" + d.substring(10,13) + ":" + d.substring(13,15);
		else
			return d.substring(0,12) + "GMT" + d.substring(12,15) + ":" + d.substring(15,17);
	}
}
