package zenvetia.crypto.util;

public class TimeZoneResource {

	private static java.util.ResourceBundle lang = Utf8ResourceBundle.getBundle("zenvetia.crypto.util.resource.timezone.timezone");
	
	public static String getString(String key) {
		try {
			return lang.getString(key);
		} catch (Exception e) {
			return "nullkey";
		}
	}
}
