package zenvetia.crypto.util;

/**
 * Version Class
 */
public class Version {
	
    /**
     * Return version information.
     */
	public static String getVersion() {
		return "3.9.7D";
	}

    /**
     * Return the UpdateDate date information.
     */
	public static String getUpdateDate() {
		return "2017/10/13";
	}
}
