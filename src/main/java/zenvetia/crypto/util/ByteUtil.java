package zenvetia.crypto.util;

/**
 * ByteUtil Class
 */
public class ByteUtil {

	/**
	 * Reads a 4-byte big-endian int.
	 * @param b - 4 bytes
	 * @return int value
	 */
	public static int byteToint(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/**
	 * Writes an int as 4 bytes, big-endian.
	 * @param i - int value
	 * @return 4 bytes
	 */
	public static byte[] intToByte(int i) {
		return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
	}
}
