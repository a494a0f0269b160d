package zenvetia.crypto.util;

/**
 * Thrown when a string is not valid Base64.
 */
public class InvalidBase64Exception extends Exception {

	public InvalidBase64Exception(String msg) {
		super(msg);
	}
}
