package zenvetia.crypto.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug Class
 */
public class Debug {

	public Debug() {
	}

	/**
	 * Returns the stack trace of the exception as text.
	 * @param e - Exception
	 * @return stack trace text
	 */
	public static String logException(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
