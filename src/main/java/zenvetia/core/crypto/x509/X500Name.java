package zenvetia.core.crypto.x509;

import javax.security.auth.x500.X500Principal;

/**
 * a distinguished name compared by DN rules: case and extra spaces are ignored, the RDN order counts
 */
public class X500Name {

	private String canonical;

	/**
	 * @param dn RFC 2253 form, e.g. "CN=Hong Gildong,OU=personal,O=Test,C=KR"
	 * @throws IllegalArgumentException if dn is not a distinguished name
	 */
	public X500Name(String dn)
	{
		canonical = new X500Principal(dn).getName(X500Principal.CANONICAL);
	}

	public boolean equals(Object o)
	{
		return o instanceof X500Name && canonical.equals(((X500Name) o).canonical);
	}

	public int hashCode()
	{
		return canonical.hashCode();
	}
}
