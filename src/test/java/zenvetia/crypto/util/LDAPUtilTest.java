/*
 * Checks LDAPUtil lookups against the in-process directory that Directory.start() launches once
 * for the class. Each result is compared with the encoding of a certificate or revocation list
 * fixture imported from Directory. Each test opens its own connection and disconnects in finally.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.*;
import static zenvetia.Directory.*;

import org.junit.BeforeClass;
import org.junit.Test;

import netscape.ldap.LDAPException;
import zenvetia.Directory;

public class LDAPUtilTest {

	static final String ALL = "(objectclass=*)";

	@BeforeClass
	public static void up() throws Exception
	{
		Directory.start();
	}

	@Test
	public void readsCertificatesAndCrls() throws Exception
	{
		LDAPUtil ldap = new LDAPUtil(subDp(), "127.0.0.1", ldapPort);
		try {
			assertArrayEquals(sign.getEncoded(), ldap.getCertFromDS(USER));
			// The user entry is written here in lower case with a doubled space and must still
			// resolve; index 2 gives the same signing certificate as the default call.
			assertArrayEquals(sign.getEncoded(), ldap.getCertFromDS("cn=hong  gildong,ou=personal,o=test,c=kr", 2));
			assertArrayEquals(km.getEncoded(), ldap.getCertFromDS(USER, 1));
			assertArrayEquals(sub.getEncoded(), ldap.getCaCertFromDS(SUB));
			// A null name reads the CRL of the entry passed to the constructor as subDp().
			assertArrayEquals(subCrl.getEncoded(), ldap.getCRLFromDS(null));
			assertArrayEquals(rootArl.getEncoded(), ldap.getARLFromDS(ROOT));
			assertArrayEquals(km.getEncoded(), ldap.getContentFromDS(USER, ALL, "userCertificate;binary", 1));
			assertArrayEquals(root.getEncoded(), ldap.getContentFromDS(ROOT, ALL, "cACertificate;binary", true));
			assertArrayEquals(root.getEncoded(), ldap.getContentFromDS(ROOT, ALL, "cACertificate;binary"));
			assertEquals(2, ldap.getLDAPAttributeValues(USER, ALL, new String[] {"userCertificate;binary"}).size());
			// The user entry has no cACertificate, so the value comes from the next attribute in
			// the array.
			assertArrayEquals(sign.getEncoded(),
					ldap.getLDAPAttributeValue(USER, ALL, new String[] {"cACertificate", "userCertificate;binary"}));
		} finally {
			ldap.disconnect();
		}
	}

	@Test
	public void missingEntriesAndValues() throws Exception
	{
		LDAPUtil ldap = new LDAPUtil(subDp(), "127.0.0.1", ldapPort);
		try {
			assertNull(ldap.getCRLFromDS(USER));
			try {
				ldap.getCaCertFromDS(USER);
				fail("no CA certificate");
			} catch (IllegalStateException e) {
			}
			try {
				ldap.getCaCertFromDS("CN=Nobody,O=Test,C=KR");
				fail("no entry");
			} catch (LDAPException e) {
			}
		} finally {
			ldap.disconnect();
		}
		try {
			new LDAPUtil("127.0.0.1", closedPort());
			fail("nothing listens");
		} catch (LDAPException e) {
		}
		// a URL without a port, with the server's address given: port 389
		try {
			LDAPUtil portless = new LDAPUtil("ldap://ldap.test.example/cn=Test Sub CA,o=Test,c=KR", "127.0.0.1");
			// Reached only if a server answers on 389; otherwise the LDAPException is caught and
			// the check is skipped.
			assertEquals(389, portless.getPort());
			portless.disconnect();
		} catch (LDAPException nothingOn389) {
		}
	}

	/**
	 * Binds a free loopback port and closes it at once, returning a port where no server is
	 * expected to listen.
	 */
	static int closedPort() throws Exception
	{
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int p = s.getLocalPort();
		s.close();
		return p;
	}
}
