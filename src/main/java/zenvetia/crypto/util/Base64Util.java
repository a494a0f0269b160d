package zenvetia.crypto.util;

/**
 * Base64Util Class
 */
public class Base64Util {

	/**
	 * Encodes to Base64 on one line, without line breaks.
	 * @param data - data
	 * @return Base64 text, or null when data is null
	 */
	public static String encode(byte[] data) {
		if (data == null)
			return null;
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text. Whitespace, including line breaks, is skipped.
	 * @param data - Base64 text
	 * @return decoded data
	 */
	public static byte[] decode(String data) throws InvalidBase64Exception {
		if (data == null)
			throw new InvalidBase64Exception("Base64 data is null");

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (!Character.isWhitespace(c))
				sb.append(c);
		}

		try {
			return java.util.Base64.getDecoder().decode(sb.toString());
		} catch (IllegalArgumentException e) {
			throw new InvalidBase64Exception(e.getMessage());
		}
	}
}
