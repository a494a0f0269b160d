/*
 * Connects an HttpURLConnection on a background thread and polls it every 100 ms until the
 * connection completes, throwing ConnectException once the timeout is exceeded.
 */
package zenvetia.crypto.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * HTTP protocol TimedConnection Class
 */
public class TimedConnection {

    /**
     * The constructor that initializes a variable.
     * @param connection - HttpURLConnection
     * @param timeout - timeout
     */
	public TimedConnection(HttpURLConnection connection, int timeout) throws ConnectException {
		int poll_time = 100;
		int timer = 0;
		boolean ready = false;

		ConnectionThread ct = new ConnectionThread(connection);
		ct.start();
		while (true) {
			if (ready) {
				return;
			}
			if (ct.isConnected()) {
				ready = true;
			} else {
				try {
					Thread.sleep(poll_time);
				} catch (InterruptedException ie) {
				}
			}
			// The timer advances 100 per pass, so with a timeout of 250 the third pass (timer 300)
			// throws.
			timer += poll_time;
			if (timer > timeout) {
				throw new ConnectException("Connection timed out");
			}
		}
	}

	private static class ConnectionThread extends Thread {
		private HttpURLConnection _conn = null;
		private boolean _is_connected = false;

		public ConnectionThread(HttpURLConnection conn) {
			super();
			this._conn = conn;
		}

		/**
		 * A failed connect leaves the flag false, so the caller sees only a timeout, never the
		 * IOException.
		 */
		public void run() {
			try {
				this._conn.connect();
				this._is_connected = true;
			} catch (IOException ioe) {
			}
		}

		public boolean isConnected() {
			return this._is_connected;
		}
	}
}
