/*
 * Exercises the transports that TSAConnectionFactory creates, against in-process servers. The HTTP
 * connection must POST the query with a timestamp-query content type and Basic authorization. It
 * must decode a Base64 body marked by Content-Encoding, and turn a 500 status into an exception
 * naming the code. The raw socket connection must frame the request as a 4-byte length, a type
 * byte and the payload. It must unwrap the same framing from the reply and raise an error on an
 * empty length. The exchange helper fixes the call order shared by both.
 */
package zenvetia.crypto.x509.tsp.net;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TSAConnectionTest {

	/**
	 * Short fixed payloads. The tests only check that they pass through unchanged.
	 */
	private static final byte[] REQ = { 0x30, 0x03, 0x02, 0x01, 0x01 };
	private static final byte[] RESP = { 0x30, 0x03, 0x02, 0x01, 0x00 };

	@Test
	public void httpPostsQueryWithBasicAuth() throws Exception {
		AtomicReference<String> seen = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			// Records method, content type, authorization header and Base64 body in one string for
			// the single assertion below.
			seen.set(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
					+ ex.getRequestHeaders().getFirst("Authorization") + " " + Base64.getEncoder().encodeToString(body));
			byte[] out = RESP;
			int status = 200;
			// "/b64" answers with MIME Base64 and a Content-Encoding header, "/err" answers 500,
			// and any other path returns RESP raw.
			if (ex.getRequestURI().getPath().equals("/b64")) {
				out = Base64.getMimeEncoder().encode(RESP);
				ex.getResponseHeaders().set("Content-Encoding", "base64");
			} else if (ex.getRequestURI().getPath().equals("/err")) {
				status = 500;
			}
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertArrayEquals(RESP, exchange(TSAConnectionFactory.create(base + "/tsa", "user", "pass")));
			// The Authorization value is the Basic header that the factory builds from "user" and
			// "pass".
			assertEquals("POST application/timestamp-query Basic dXNlcjpwYXNz " + Base64.getEncoder().encodeToString(REQ),
					seen.get());
			assertArrayEquals(RESP, exchange(TSAConnectionFactory.create(base + "/b64", "user", "pass")));
			try {
				exchange(TSAConnectionFactory.create(base + "/err", "user", "pass"));
				fail();
			} catch (Exception e) {
				// The exception message carries the HTTP status 500.
				assertTrue(e.getMessage(), e.getMessage().contains("[HTTP 상태코드: 500]"));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void socketFramesLengthTypeAndPayload() throws Exception {
		// A backlog of 2 covers the two connections the test makes, one per round.
		ServerSocket ss = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		AtomicReference<byte[]> seen = new AtomicReference<byte[]>();
		Thread t = new Thread(() -> {
			try {
				for (int round = 0; round < 2; round++) {
					try (Socket s = ss.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						int n = in.readInt();
						// The length prefix is written back in front of the payload so the whole
						// frame can be compared.
						byte[] frame = new byte[4 + n];
						java.nio.ByteBuffer.wrap(frame).putInt(n);
						in.readFully(frame, 4, n);
						seen.set(frame);
						DataOutputStream out = new DataOutputStream(s.getOutputStream());
						// first round answers a proper frame, second an empty length
						out.writeInt(round == 0 ? RESP.length + 1 : 0);
						if (round == 0) {
							// The reply length counts the type byte, so RESP.length + 1 = 6,
							// followed by 0 and the 5 bytes of RESP.
							out.write(0);
							out.write(RESP);
						}
						out.flush();
						// Waits for the client to close before closing the socket, so the reply is
						// not cut off.
						s.getInputStream().read();
					}
				}
			} catch (Exception e) {
			}
		});
		t.start();
		try {
			TSAConnection c = TSAConnectionFactory.create("127.0.0.1", ss.getLocalPort());
			assertArrayEquals(RESP, exchange(c));
			// Length 6 = one type byte (0) + the 5 bytes of REQ.
			assertArrayEquals(new byte[] { 0, 0, 0, 6, 0, 0x30, 0x03, 0x02, 0x01, 0x01 }, seen.get());
			try {
				exchange(TSAConnectionFactory.create("socket://127.0.0.1:" + ss.getLocalPort(), null, null));
				fail();
			} catch (Exception e) {
				// A zero length on the socket reply must raise an exception with the no-data
				// message.
				assertTrue(e.getMessage(), e.getMessage().contains("수신 데이터가 없습니다"));
			}
		} finally {
			// Closing the server socket unblocks accept if a round is left, and the join is
			// bounded to 5 seconds.
			ss.close();
			t.join(5000);
		}
	}

	/**
	 * Connect, set the timeout, send, then receive. Close runs in finally so a failed exchange
	 * still releases the connection.
	 */
	private static byte[] exchange(TSAConnection c) throws Exception {
		c.connect();
		c.setTimeout(5000);
		try {
			c.send(REQ);
			return c.receive();
		} finally {
			c.close();
		}
	}
}
