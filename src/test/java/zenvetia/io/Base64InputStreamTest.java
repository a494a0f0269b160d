/*
 * Checks that Base64InputStream, given PEM text built by pem(), returns exactly the DER bytes
 * between the BEGIN and END lines. The first test reads everything in one call. The second mixes a
 * single-byte read, a short array and an offset read, then expects end of stream after the padded
 * last group.
 */
package zenvetia.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class Base64InputStreamTest {

	@Test
	public void readsBodyBetweenHeaderAndFooter() throws Exception {
		byte[] der = new byte[150];
		// A DER SEQUENCE header with a long-form one-byte length: 0x81 then 147, so 3 header bytes
		// plus 147 content bytes fill the 150-byte array exactly.
		der[0] = 0x30;
		der[1] = (byte) 0x81;
		der[2] = (byte) 147;
		for (int i = 3; i < der.length; i++)
			der[i] = (byte) (i * 31);
		Base64InputStream in = pem(der);
		byte[] buf = new byte[in.available()]; // sized as P7Verify and PKCS7Util do
		assertEquals(der.length, in.read(buf));
		assertArrayEquals(der, Arrays.copyOf(buf, der.length));
	}

	@Test
	public void readsPaddedBodyInPieces() throws Exception {
		byte[] body = new byte[148]; // its Base64 text ends in "=="
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) (i * 7 + 1);
		Base64InputStream in = pem(body);
		assertEquals(body[0] & 0xff, in.read());
		byte[] four = new byte[4];
		assertEquals(4, in.read(four));
		assertArrayEquals(Arrays.copyOfRange(body, 1, 5), four);
		byte[] rest = new byte[200];
		assertEquals(body.length - 5, in.read(rest, 2, rest.length - 2));
		// The 148 - 5 = 143 remaining bytes land from rest[2], so they end before index 2 + 143 =
		// 145, which is body.length - 3.
		assertArrayEquals(Arrays.copyOfRange(body, 5, body.length), Arrays.copyOfRange(rest, 2, body.length - 3));
		assertEquals(-1, in.read());
	}

	private static Base64InputStream pem(byte[] der) {
		String pem = "-----BEGIN PKCS7-----\r\n" + Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(der)
				+ "\r\n-----END PKCS7-----\r\n";
		return new Base64InputStream(new ByteArrayInputStream(pem.getBytes()), "-----BEGIN PKCS7-----",
				"-----END PKCS7-----");
	}
}
