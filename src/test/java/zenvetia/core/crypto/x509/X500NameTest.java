/*
 * Checks that X500Name equality and hash codes ignore letter case and extra spaces, yet still
 * depend on RDN order and on each attribute value.
 */
package zenvetia.core.crypto.x509;

import static org.junit.Assert.*;

import org.junit.Test;

public class X500NameTest {

	@Test
	public void comparesByDistinguishedNameRules()
	{
		X500Name a = new X500Name("cn=Hong  Gildong,ou=a,o=yessign,c=kr");
		X500Name b = new X500Name("CN=hong gildong, OU=A,O=YESSIGN,C=KR");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new X500Name("ou=a,cn=Hong Gildong,o=yessign,c=kr"));
		assertNotEquals(a, new X500Name("cn=Hong Gildong,ou=b,o=yessign,c=kr"));
	}
}
