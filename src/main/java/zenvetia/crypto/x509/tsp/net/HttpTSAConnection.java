/*
 * Sends a DER request to a time-stamp server over HTTP POST and returns the response body.
 * connect() parses the URL, opens the connection and sets the headers, including Basic
 * authorization built from id and pw. send() then writes the body, and receive() checks the
 * status, reads to the end of the stream and decodes the body when the Content-Encoding header
 * says base64. The calls must run in that order, because send and receive use the connection field
 * that connect sets.
 */
package zenvetia.crypto.x509.tsp.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenvetia.crypto.util.Base64Util;

public class HttpTSAConnection implements TSAConnection {

	private String urlString = "";
	private String id = "";
	private String pw = "";
	/**
	 * Replaced by the URL protocol, for example "https", once connect succeeds.
	 */
	private String type = "HTTP";
	private String host = null;
	
	private URL url = null;
	private HttpURLConnection connection = null;

	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	
	public HttpTSAConnection(String urlString, String id, String pw) {
		this.urlString = urlString;
		this.id = id;
		this.pw = pw;
	}

	public void connect() throws Exception {
		try {			
			parseUrl();	
			
			connection = (HttpURLConnection) url.openConnection();
			
			setConnectionProperty();			
		} catch (Exception e) {
			throw new Exception("http url connect exception : ["+ urlString +"] " + e.getLocalizedMessage(), e);
		}
	}
	
	private void parseUrl() throws Exception {
		
		try {			
			url = new URL(urlString);
		
			host = url.getHost();	
			type = url.getProtocol();
			
		} catch (Exception e) {
			throw new Exception("http url parseUrl exceptoin: ["+ urlString +"] " + e.getLocalizedMessage(), e);
		}
	}

	public void setConnectionProperty() throws Exception {

		try {			
			connection.setRequestMethod("POST");
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Host",host);
			// For id "a" and pw "b", the header is "Basic " followed by the Base64 encoding of
			// "a:b".
			connection.setRequestProperty("Authorization", "Basic "+ Base64Util.encode((id+":"+pw).getBytes()));
			connection.setRequestProperty("Content-Type", "application/timestamp-query");
			connection.setRequestProperty("Content-Transfer-Encoding", "binary");
		} catch (Exception e) {
			close();
			throw new Exception("set connection property exception: "
					+ e.getLocalizedMessage(), e);
		}
	}		
	
	/**
	 * Does nothing; no timeout is set on the HTTP connection.
	 */
	public void setTimeout(int timeout) throws Exception {
	}
	
	public String getType(){
		return type;
	}

	
	public InputStream getInputStream() throws Exception{
		return inputStream;
	}
	
	/**
	 * Holds the stream from the last send, which send has already closed; null before send.
	 */
	public OutputStream getOutputStream() throws Exception{
		return outputStream;
	}
	
	public void send(byte[] data) throws Exception {

		try {
			// write request data

			connection.setRequestProperty("Content-Length", Integer.toString(data.length));
			
			outputStream = connection.getOutputStream();
			
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			close();
			throw new Exception("exception while sending data to server: "
					+ e.getLocalizedMessage(), e);
		}
	}
	public byte[] receive() throws Exception {

		byte[] response = null;

		try {
			// getResponseCode completes the request written by send, so a non-200 status fails
			// here before any body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("[HTTP 상태코드: " + connection.getResponseCode() + "] "
						+ connection.getResponseMessage());
			}
			inputStream = connection.getInputStream();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int i = 0;

			// read with a non-empty buffer returns -1 only at end of stream, and that ends the
			// loop.
			while ((i = inputStream.read(buffer, 0, buffer.length)) >= 0) {
				baos.write(buffer, 0, i);
			}

			response = baos.toByteArray();
			
			
			String encoding = connection.getContentEncoding();

			if (encoding != null && encoding.equalsIgnoreCase("base64")) {
				response = Base64Util.decode(new String(response));
			}
			
			inputStream.close();						
			
		} catch (Exception e) {
			close();
			throw new Exception("exception while receiving data from server: "
					+ e.getLocalizedMessage(), e);
		}
		return response;
	}	
	/**
	 * The connection field is set to null only when disconnect throws.
	 */
	public void close() {
		try {
			connection.disconnect();
		} catch (Exception e) {			
			connection = null;		
		}
	}

}
