package zenvetia.crypto.util;

import static org.junit.Assert.*;
import static zenvetia.Directory.*;

import java.util.Base64;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvetia.Directory;
import zenvetia.Pki;

public class CertUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void up() throws Exception
	{
		Directory.start();
	}

	@Test
	public void isValid() throws Exception
	{
		String dir = tmp.getRoot().getPath();
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(sign.getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
		CertUtil cu = new CertUtil(pem.getBytes());
		assertEquals(USER, cu.getSubjectDN());
		assertEquals(subDp(), cu.getCrlDP());
		assertTrue(cu.getErrorMsg(), cu.isValid(true, dir));

		cu = new CertUtil(km.getEncoded());
		assertTrue(cu.getErrorMsg(), cu.isValid(true, dir));

		cu = new CertUtil(revoked.getEncoded());
		assertFalse(cu.isValid(true, dir));
		assertTrue(cu.getErrorMsg(), cu.getErrorMsg().contains("폐지"));

		long now = System.currentTimeMillis();
		cu = new CertUtil(Pki.cert("C=KR,O=Test,OU=personal,CN=Hong Gildong", userKeys, sub, subKeys.getPrivate(), 103,
				new Date(now - 30 * Pki.DAY), new Date(now - Pki.DAY), false, 128, subDp(), POLICY).getEncoded());
		assertFalse(cu.isValid(true, dir));
		assertTrue(cu.getErrorMsg(), cu.getErrorMsg().contains("유효기간"));
	}
}
