/*
 * Tests the small helpers of the util package, each in its own method: Base64, byte and hex
 * conversions, FileUtil reads and writes, CommonLog message lookup, the Version constants, LogUtil
 * appends and TimedConnection. Disk tests write only under the TemporaryFolder rule's fresh
 * directory. The connection test starts a loopback HttpServer and stops it in finally.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class FoundationUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void base64ByteAndHexHelpers() throws Exception {
		assertEquals("dXNlcjpwYXNz", Base64Util.encode("user:pass".getBytes()));
		byte[] data = new byte[100];
		// Truncating i*37 to a byte gives 100 varied values; for example i = 7 gives 259, which is
		// stored as 3.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 37);
		String b64 = Base64Util.encode(data);
		// The 100 bytes encode to 136 characters, and the encoder is expected to put them all on
		// one line.
		assertEquals(-1, b64.indexOf('\n'));
		// A CRLF and a space are spliced in at character 50 and a newline is appended, so decode
		// must skip this whitespace and return the original bytes.
		assertArrayEquals(data, Base64Util.decode(b64.substring(0, 50) + "\r\n " + b64.substring(50) + "\n"));
		try {
			// '*' is outside the Base64 alphabet, so decoding must fail rather than skip it.
			Base64Util.decode("dXNl*cjpw");
			fail();
		} catch (InvalidBase64Exception expected) {
		}

		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, ByteUtil.intToByte(0x01020304));
		// The bytes are read back big-endian, so the leading 0xFF sets the sign bit and the int is
		// negative.
		assertEquals(0xFF000080, ByteUtil.byteToint(new byte[] { (byte) 0xFF, 0, 0, (byte) 0x80 }));

		assertEquals("0aff", KicaUtil.toHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals("", KicaUtil.nvl(null));
		assertTrue(KicaUtil.equalsBinData(new byte[] { 1, 2 }, new byte[] { 1, 2 }));
		assertFalse(KicaUtil.equalsBinData(new byte[] { 1, 2 }, new byte[] { 1, 2, 3 }));
	}

	@Test
	public void fileUtilWritesReadsAndThrowsOnMissingFile() throws Exception {
		String f = new File(tmp.getRoot(), "a.bin").getPath();
		FileUtil.writeBytesToFile(new byte[] { 1, 2, 3 }, f);
		assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtil.readBytesFromFileName(f));
		try {
			FileUtil.readBytesFromFileName(f + ".none");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void commonLogTexts() {
		CommonLog cl = new CommonLog();
		assertEquals("The specified algorithm is not supported.", cl.convertLogLang("Error_0086", "2"));
		assertEquals("지정한 알고리즘을 지원하지 않습니다.", cl.convertLogLang("Error_0086", "1"));
		assertEquals("An unknown error occurred.", cl.convertLogLang("Error", "2"));
		assertEquals("An unknown error occurred.", cl.convertLogLang("Error_99999", "2"));
	}

	@Test
	public void version() {
		assertEquals("3.9.7D", Version.getVersion());
		assertEquals("2017/10/13", Version.getUpdateDate());
	}

	@Test
	public void logUtilAppendsToNewAndExistingFile() throws Exception {
		File f = new File(tmp.getRoot(), "log.txt");
		LogUtil log = new LogUtil(f.getPath());
		assertTrue(log.filewrite("first"));
		assertTrue(log.filewrite("로그"));
		// Both writes land in one file with no separator, and the Korean text reads back under
		// EUC-KR, the encoding the one-argument filewrite is expected to use.
		assertEquals("first로그", new String(Files.readAllBytes(f.toPath()), "EUC-KR"));
		// A second LogUtil on the same path appends; "b" is ASCII, so its UTF-8 byte reads the
		// same under EUC-KR.
		assertTrue(new LogUtil(f.getPath()).filewrite("b", "UTF-8"));
		assertEquals("first로그b", new String(Files.readAllBytes(f.toPath()), "EUC-KR"));
		// An unknown charset name makes filewrite return false and leaves the file as it was.
		assertFalse(log.filewrite("x", "no-such-charset"));
		assertEquals("first로그b", new String(Files.readAllBytes(f.toPath()), "EUC-KR"));
		assertEquals(8, LogUtil.getDateString().length());
	}

	@Test
	public void timedConnectionConnectsOrTimesOut() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
			new TimedConnection(c, 5000);
			assertEquals(204, c.getResponseCode());
		} finally {
			server.stop(0);
		}

		// Binding port 0 takes a free port, and closing it at once leaves nothing listening, so
		// the 300 ms attempt must end in ConnectException.
		ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = ss.getLocalPort();
		ss.close();
		try {
			new TimedConnection((HttpURLConnection) new URL("http://127.0.0.1:" + closedPort + "/").openConnection(), 300);
			fail();
		} catch (ConnectException expected) {
		}
	}
}
