/*
 * Maps a key to a time zone ID from a resource bundle, returning "nullkey" when lookup fails.
 */
package zenvetia.crypto.util;

public class TimeZoneResource {

	private static java.util.ResourceBundle bundle = Utf8ResourceBundle.getBundle("zenvetia.crypto.util.resource.timezone.timezone");
	
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			return "nullkey";
		}
	}
}
