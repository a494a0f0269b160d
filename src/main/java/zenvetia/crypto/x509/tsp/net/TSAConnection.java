/*
 * Shared contract for time-stamp transports: callers connect, optionally set a timeout, send the
 * encoded request, receive the response bytes and close.
 */
package zenvetia.crypto.x509.tsp.net;

import java.io.InputStream;
import java.io.OutputStream;

public interface TSAConnection {

	public void setTimeout(int timeout) throws Exception;

	public void connect() throws Exception ;
	
	public String getType() throws Exception;
	
	public InputStream getInputStream() throws Exception;

	public OutputStream getOutputStream() throws Exception;

	public void send(byte[] data) throws Exception;

	public byte[] receive() throws Exception;

	public void close() throws Exception;	

}
