/*
 * Checks that TimeUtil formats dates and parses 14-digit time strings in UTC whatever the JVM
 * default zone is. It also checks that convertUTCtoLocalTime picks its offset from the default
 * locale through a timezone.properties resource, falling back to GMT. Because TimeUtil reads the
 * locale only once, each locale case loads a fresh copy of the class in its own class loader.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void getTimeFormatsInUtc() {
		TimeZone old = TimeZone.getDefault();
		// Setting a non-UTC default zone makes any reliance on it show up. The previous zone is
		// restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		try {
			// Epoch 0 prints as midnight 1970 even with the default zone at +9, and 9 hours later
			// prints hour 09.
			assertEquals("19700101000000", TimeUtil.getTime(new Date(0)));
			assertEquals("1970/01/01 09", TimeUtil.getTime(new Date(9 * 3600000L), "yyyy/MM/dd HH"));
			// the string is read as UTC, whatever the default zone
			assertEquals("2024-02-29 12:34:56", TimeUtil.getTime("20240229123456", "yyyy-MM-dd HH:mm:ss"));
			// A 12-digit input does not match the expected 14-digit form, and null comes back.
			assertNull(TimeUtil.getTime("202402291234", "yyyy"));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void convertUTCtoLocalTimeFollowsLocale() throws Exception {
		// Midnight UTC on 2024-01-01 becomes 09:00 for ko_KR and 19:00 on 2023-12-31 for en_US.
		assertEquals("20240101090000", convert(new Locale("ko", "KR"), "20240101000000"));
		assertEquals("20231231190000", convert(Locale.US, "20240101000000"));
		// a locale without an entry falls back to GMT
		assertEquals("20240101000000", convert(new Locale("xx", "YY"), "20240101000000"));
	}

	/** TimeUtil reads the locale once, so each locale gets a fresh copy of the class. */
	private static String convert(Locale locale, String utc) throws Exception {
		Locale old = Locale.getDefault();
		Locale.setDefault(locale);
		try {
			String res = "zenvetia/crypto/util/resource/timezone/timezone.properties";
			// The resource URL minus its relative path gives the root that holds
			// timezone.properties, which becomes the loader's second entry.
			String r = TimeUtil.class.getClassLoader().getResource(res).toString();
			URL[] urls = { TimeUtil.class.getProtectionDomain().getCodeSource().getLocation(),
					new URL(r.substring(0, r.length() - res.length())) };
			// Parenting on the platform loader rather than the application loader forces TimeUtil
			// to load anew here. The loader is closed after the reflective call.
			try (URLClassLoader cl = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
				return (String) cl.loadClass(TimeUtil.class.getName()).getMethod("convertUTCtoLocalTime", String.class)
						.invoke(null, utc);
			}
		} finally {
			Locale.setDefault(old);
		}
	}
}
