/*
 * Loads a properties file from the class path through a UTF-8 reader, so non-ASCII values need no
 * escapes. Dots in baseName become slashes, so "conf.msg" reads "conf/msg.properties". A missing
 * or unreadable file becomes MissingResourceException.
 */
package zenvetia.crypto.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads &lt;baseName&gt;.properties from the class path as UTF-8.
 */
public class Utf8ResourceBundle {

	public static ResourceBundle getBundle(String baseName) {
		String name = baseName.replace('.', '/') + ".properties";
		InputStream in = Utf8ResourceBundle.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new MissingResourceException("resource not found: " + name, baseName, "");
		try {
			try {
				return new PropertyResourceBundle(new InputStreamReader(in, "UTF-8"));
			} finally {
				// Closes the stream whether or not parsing succeeded.
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new MissingResourceException("resource not readable: " + name, baseName, "");
		}
	}
}
