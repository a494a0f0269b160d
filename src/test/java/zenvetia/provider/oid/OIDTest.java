/*
 * Checks OID lookups in both directions: fixed name-to-OID and OID-to-name pairs, that each listed
 * name's OID maps back through getAlgName to the same OID, and null for an unknown name.
 */
package zenvetia.provider.oid;

import static org.junit.Assert.*;

import org.junit.Test;

public class OIDTest {

	@Test
	public void mapsNamesAndOidsBothWays()
	{
		assertEquals("RSA", OID.getAlgName("1.2.840.113549.1.1.1"));
		assertEquals("2.16.840.1.101.3.4.2.1", OID.getAlgOid("sha256"));
		assertEquals("1.3.14.3.2.26", OID.getAlgOid("SHA"));
		String[] names = {"SHA1", "SHA-256", "SHA-384", "SHA-512", "MD5", "RSA", "HAS160", "SEED-CBC", "SHA256withRSA"};
		for (String n : names) {
			String oid = OID.getAlgOid(n);
			assertNotNull(n, oid);
			assertEquals(n, oid, OID.getAlgOid(OID.getAlgName(oid)));
		}
		assertNull(OID.getAlgOid("NOSUCH"));
	}
}
