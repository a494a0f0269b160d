/*
 * Exchanges length-framed messages with a time-stamp server over a plain TCP socket. Each frame is
 * a 4-byte big-endian length, one message-type byte and the payload, where the length counts the
 * type byte. For a 100-byte request, send writes 101, then 0x00, then the data. connect() must run
 * before setTimeout, send or receive, since they use the socket it opens, and any failure closes
 * the socket before rethrowing.
 */
package zenvetia.crypto.x509.tsp.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketTSAConnection implements TSAConnection {

	private String ip = "";
	private int port = 4701;
	/**
	 * In milliseconds; applied to the socket only through setTimeout, after connect.
	 */
	private int timeout = 15000;
	private String type = "SOCKET";
	private byte msgType = (byte) 0x00;

	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	
	public SocketTSAConnection(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public void setTimeout(int timeout) throws Exception {
		this.timeout = timeout;
	
		try {
			socket.setSoTimeout(this.timeout);
		} catch (Exception e) {
			close();
			throw new Exception("set timeout exception: [ip "+ ip + " port " + port + "] " + e.getLocalizedMessage(), e);
		}		
	}
	
	public void connect() throws Exception {
		try {
			socket = new Socket(ip, port);			
			socket.setTcpNoDelay(true);			
		} catch (Exception e) {
			close();
			throw new Exception("socket connect exception: " + "[ip "+ ip + " port " + port + "] " + e.getLocalizedMessage(), e);
		}
	}

	public String getType(){
		return type;
	}
	
	public InputStream getInputStream() throws Exception{ 
		return inputStream;
	}
	
	public OutputStream getOutputStream() throws Exception{ 
		return outputStream;
	}
	
	public void send(byte[] data) throws Exception {
		try {
			outputStream = socket.getOutputStream();
			

			// The buffered stream holds the header and payload until flush sends them together.
			dos = new DataOutputStream(new BufferedOutputStream(outputStream));
			dos.writeInt(data.length+1);
			dos.write(msgType);
			dos.write(data, 0, data.length);
			dos.flush();
		} catch (Exception e) {
			close();
			throw new Exception("exception while sending data to server: " + "[ip "+ ip + " port " + port + "] "		
					+ e.getLocalizedMessage(), e);
		}
	}
	
	public byte[] receive() throws Exception {

		byte[] response = null;

		try {
			inputStream = socket.getInputStream();
		
			dis = new DataInputStream(new BufferedInputStream(inputStream));

			int len = dis.readInt();
			
			// A length of zero or less means there is no payload. The exception thrown here is
			// caught below, so close runs twice and the message is wrapped again.
			if (len > 0) {
				// skip message type byte
				dis.readByte();			
				int remaining = len - 1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while (remaining > 0) {
					// Reads at most the bytes still expected, so data after this frame stays
					// unread; an early end of stream raises EOFException.
					int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
					if (n < 0) {
						throw new EOFException();
					}
					baos.write(buffer, 0, n);
					remaining -= n;
				}
				response = baos.toByteArray();
			} else {
				close();
				throw new Exception("수신 데이터가 없습니다. : " + len);
			}
		} catch (Exception e) {
			close();
			throw new Exception("exception while receiving data from server: "
					+ "[ip "+ ip + " port " + port + "] " + e.getLocalizedMessage(), e);
		}

		return response;
	}

	/**
	 * Errors from each close are swallowed, so this never throws despite its signature.
	 */
	public void close() throws Exception {	
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
		
		try {
			if (dis != null) {
				dis.close();
			}
		} catch (Exception e) {
		}
		
		try {
			if (dos != null) {
				dos.close();
			}
		} catch (Exception e) {
			dos = null;	
		}
	}
}
