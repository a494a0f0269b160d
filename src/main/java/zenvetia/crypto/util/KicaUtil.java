package zenvetia.crypto.util;

/**
 * KicaUtil Class
 */
public class KicaUtil {

	/**
	 * Compares two byte arrays by content.
	 * @return true when both hold the same bytes (or both are null)
	 */
	public static boolean equalsBinData(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * @return "" for null, else the string itself
	 */
	public static String nvl(String s) {
		return s == null ? "" : s;
	}

	/**
	 * @return lowercase hex, two digits per byte
	 */
	public static String toHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(b[i] & 0x0f, 16));
		}
		return sb.toString();
	}
}
