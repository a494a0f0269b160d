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
		der[0] = 0x30;
		der[1] = (byte) 0x81;
		der[2] = (byte) 147;
		for (int i = 3; i < der.length; i++)
			der[i] = (byte) (i * 31);
		String pem = "-----BEGIN PKCS7-----\r\n" + Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(der)
				+ "\r\n-----END PKCS7-----\r\n";
		Base64InputStream in = new Base64InputStream(new ByteArrayInputStream(pem.getBytes()),
				"-----BEGIN PKCS7-----", "-----END PKCS7-----");
		byte[] buf = new byte[in.available()]; // sized as P7Verify and PKCS7Util do
		assertEquals(der.length, in.read(buf));
		assertArrayEquals(der, Arrays.copyOf(buf, der.length));
	}
}
