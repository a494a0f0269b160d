package zenvetia.crypto.asn1;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
*
* <pre>
* UTCTime ::= IA5STRING
*</pre>
* UTC TIME
* YYMMDDHHMMSSZ
* M= 1-12
* D= 0-31
* H= 0-23
* M= 0-59
* S= 0-59
*/

public class UTCTime extends Primitive{

	/**
	 *
	 *create, blank
	 *
	 */

	public UTCTime()
	{
		// 0x17 is the universal ASN.1 tag number for UTCTime.
		tagNum = 0x17;
	}

	/**
	 *
	 *create, current UTCTime shifted by the given number of hours
	 *
	 */

	public UTCTime(int offset)
	{
		tagNum = 0x17;
		// The calendar is in GMT, so the fields read below are UTC, as the trailing "Z" claims.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// The hours are added before any field is read, so day, month and year roll over too:
		// 23:00 plus 2 gives 01:00 on the next day.
		cal.add(Calendar.HOUR, offset);

		StringBuffer now = new StringBuffer();
		// Keeps the last two digits of a four-digit year, so 2024 becomes "24".
		now.append(String.valueOf(cal.get(Calendar.YEAR)).substring(2,4));
		// Calendar months count from 0, so 1 is added to get 1 to 12.
		append(now, cal.get(Calendar.MONTH)+1);
		append(now, cal.get(Calendar.DATE));
		append(now, cal.get(Calendar.HOUR_OF_DAY));
		append(now, cal.get(Calendar.MINUTE));
		append(now, cal.get(Calendar.SECOND));
		now.append("Z");
		contents = now.toString().getBytes();
	}

	public UTCTime(String time)
	{
		tagNum = 0x17;
		contents = time.getBytes();
	}


	/**
	 * decode * from user
	 * @param buf
	 * @param marks
	 * @return
	 */
	public static Asn1 decode(byte buf[],int[] marks) throws Asn1Exception
	{
		UTCTime retval = new UTCTime();
		retval.doDecode(buf, marks);
		return retval;
	}

	public String getTime()
	{
		return (new String(contents));
	}

	/**
	 * UTC Time Information
	 */
	public void info(int dep)
	{
		depth = dep + 1;
		spit();
		System.out.print("UTC TIME ");
		System.out.println((new String(contents)));
	}

	public Date getDate()
	{
		// YYMMDDHHMMSSZ or YYMMDDHHMMZ
		String utc = new String(contents);
		Date retval = null;
		if (utc.endsWith("Z"))
		{
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			switch (utc.length())
			{
				case 13: {
					// A two-digit year of 50 to 99 maps into 1950 to 1999, and 00 to 49 into 2000 to 2049.
					int year = (utc.charAt(0) >= '5' ? 1900 : 2000)+java.lang.Integer.parseInt(utc.substring(0,2));
					int month = java.lang.Integer.parseInt(utc.substring(2,4))-1;
					int date = java.lang.Integer.parseInt(utc.substring(4,6));
					int hour = java.lang.Integer.parseInt(utc.substring(6,8));
					int minute = java.lang.Integer.parseInt(utc.substring(8,10));
					int second = java.lang.Integer.parseInt(utc.substring(10,12));
					// The milliseconds are 0, not those of the current time.
					cal.clear();
					cal.set(year, month, date, hour, minute, second);
				} break;
				case 11 : {
					int year = (utc.charAt(0) >= '5' ? 1900 : 2000)+java.lang.Integer.parseInt(utc.substring(0,2));
					int month = java.lang.Integer.parseInt(utc.substring(2,4))-1;
					int date = java.lang.Integer.parseInt(utc.substring(4,6));
					int hour = java.lang.Integer.parseInt(utc.substring(6,8));
					int minute = java.lang.Integer.parseInt(utc.substring(8,10));
					// The seconds and milliseconds are 0, not those of the current time.
					cal.clear();
					cal.set(year, month, date, hour, minute);
				} break;
			}
			retval = cal.getTime();
		}
		return retval;
	}
	
  private void append (StringBuffer sb, int number)
  {
    // Pads to two digits so every field keeps its fixed width, e.g. 7 becomes "07".
    if (number < 10)
      sb.append("0" + number);
    else
      sb.append(number);
  }

}
