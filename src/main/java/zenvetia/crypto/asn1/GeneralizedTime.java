/*
 * GeneralizedTime primitive whose contents are read as text and parsed as a date in GMT.
 */
package zenvetia.crypto.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * GeneralizedTime, YYYYMMDDHHMMSS[.fff]Z
 */
public class GeneralizedTime extends Primitive {

	public GeneralizedTime()
	{
		tagNum = 0x18;
	}

	public String getTime()
	{
		return new String(contents);
	}

	/**
	 * the time in UTC, fractions of a second are dropped
	 */
	public Date getDate()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// Only the first 14 characters are parsed, so fractions and the zone letter are
			// ignored; shorter contents or a parse failure give null.
			return f.parse(getTime().substring(0, 14));
		} catch (ParseException | IndexOutOfBoundsException e) {
			return null;
		}
	}
}
