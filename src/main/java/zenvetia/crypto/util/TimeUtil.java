package zenvetia.crypto.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TimeUtil Class
 */
public class TimeUtil {

	protected long startTime;
    protected long midTime;
    protected long stopTime;
    private static java.util.TimeZone utcZone = null;
	private static java.util.TimeZone localZone = null;

	static {
		utcZone = java.util.TimeZone.getTimeZone("UTC");
		localZone = java.util.TimeZone.getTimeZone(TimeZoneResource.getString(java.util.Locale.getDefault().toString()));
	}

    /**
     * The constructor that initializes a variable.
     */
	public TimeUtil() {
		start();
	}
    /**
     * The function of the start chronometry.
     */
	public void start() {
		startTime = System.currentTimeMillis();
	}
    /**
     * The function of the check chronometry.
     */
	public void check() {
		stopTime = System.currentTimeMillis();
		if (midTime == 0)
			midTime = startTime;

		print(midTime, stopTime, "   Elapsed Time");

		midTime = stopTime;
	}
    /**
     * The function of the stop chronometry.
     */
	public void stop() {
		stopTime = System.currentTimeMillis();
		midTime = stopTime;
		print(startTime, stopTime, "Total Elapsed Time");
		System.out.println(">>>>>>>>>>>  TimeUtil Finished !  >>>>>>>>>>>>>>>");
	}
    /**
     * The function of the stop chronometry.
     * @param title - Title
     */
	public void stop(String title) {
		stopTime = System.currentTimeMillis();
		midTime = stopTime;
		print(startTime, stopTime, title);
	}

	protected void print(long startTime, long stopTime, String title) {
		long period = stopTime - startTime;

		long hour = period / 3600000;
		long minute = (period % 3600000) / 60000;
		long second = ((period % 3600000) % 60000) / 1000;
		long milliSecond = ((period % 3600000) % 60000) % 1000;

		StringBuffer retVal = new StringBuffer();
		retVal.append(title);
		retVal.append("  :  ");
		retVal.append(hour);
		retVal.append("hour ");
		retVal.append(minute);
		retVal.append("min ");
		retVal.append(second);
		retVal.append("sec ");
		retVal.append(milliSecond);
		retVal.append("msec ");

		System.out.println(retVal.toString());
	}
    /**
     * The delivery format as current time values.
     * @return Values of the current output format (yyyyMMddHHmmss) time
     */
	public static String getTime() {
		return getTime("yyyyMMddHHmmss");
	}
    /**
     * The delivery format as current time values.
     * @param format - Format
     * @return Attribute values of the current time output format
     */
	public static String getTime(String format) {
		return getTime(new java.util.Date(), format);
	}
    /**
     * The delivery format as current time values.
     * @param date  - Date value
     * @return Output format (yyyyMMddHHmmss) values of the passed parameters time
     */
	public static String getTime(java.util.Date date) {
		return getTime(date, "yyyyMMddHHmmss");
	}
    /**
     * The delivery format as current time values.
     * @param date   Date value
     * @param format Value time the output format
     * @return  output format values of the past to the time of the parameter date format of the attribute values
     */
	public static String getTime(java.util.Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

		return formatter.format(date);
	}
    /**
     * The delivery format as current time values.
     * @param ts    The string type of time
     * @param format Format
     * @return  Output format values of the past time parameters ts, the output format is specified in the second argument
     */
	public static String getTime(String ts, String format) {
		if (ts.length() != 14)
			return null;

		int year = Integer.parseInt(ts.substring(0, 4));
		int month = Integer.parseInt(ts.substring(4, 6)) - 1;
		int day = Integer.parseInt(ts.substring(6, 8));

		int hour = Integer.parseInt(ts.substring(8, 10));
		int min = Integer.parseInt(ts.substring(10, 12));
		int sec = Integer.parseInt(ts.substring(12));

		java.util.Calendar cal = java.util.Calendar.getInstance(utcZone);
		cal.set(year, month, day, hour, min, sec);

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

		return formatter.format(cal.getTime());
	}

	/**
	 * UTC Time -> 접속단말 Time 으로 Conversion.
	 *
	 * @param p_UTCDateTime
	 * 		UTC Format : YYYYMMDDHHMISS.
	 * @return String dateFormateInLocalTimeZone
	 */
	public static String convertUTCtoLocalTime(String p_UTCDateTime) throws Exception {

		String lv_dateFormateInLocalTimeZone = "";
		Date lv_localDate = null;
		java.text.SimpleDateFormat lv_parser = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		lv_parser.setTimeZone(utcZone);
		lv_localDate = lv_parser.parse(p_UTCDateTime);

		java.text.SimpleDateFormat lv_formatter = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		lv_formatter.setTimeZone(localZone);
		lv_dateFormateInLocalTimeZone = lv_formatter.format(lv_localDate);
		return lv_dateFormateInLocalTimeZone;
	}

}
