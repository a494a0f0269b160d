package zenvetia.provider.oid;

import java.util.HashMap;

/**
 * algorithm names and their object identifiers; names are case-insensitive,
 * getAlgName gives the first name registered for an OID
 */
public final class OID {

	private static final HashMap nameToOid = new HashMap();
	private static final HashMap oidToName = new HashMap();

	static {
		put("1.3.14.3.2.26", new String[] {"SHA1", "SHA", "SHA-1"});
		put("2.16.840.1.101.3.4.2.4", new String[] {"SHA224", "SHA-224"});
		put("2.16.840.1.101.3.4.2.1", new String[] {"SHA256", "SHA-256"});
		put("2.16.840.1.101.3.4.2.2", new String[] {"SHA384", "SHA-384"});
		put("2.16.840.1.101.3.4.2.3", new String[] {"SHA512", "SHA-512"});
		put("1.2.840.113549.2.5", new String[] {"MD5"});
		put("1.2.840.113549.2.2", new String[] {"MD2"});
		put("1.2.840.113549.1.1.1", new String[] {"RSA"});
		put("1.2.840.113549.1.1.4", new String[] {"MD5withRSA"});
		put("1.2.840.113549.1.1.5", new String[] {"SHA1withRSA"});
		put("1.2.840.113549.1.1.11", new String[] {"SHA256withRSA"});
		put("1.2.840.113549.1.1.12", new String[] {"SHA384withRSA"});
		put("1.2.840.113549.1.1.13", new String[] {"SHA512withRSA"});
		put("1.2.840.113549.1.1.14", new String[] {"SHA224withRSA"});
		// KISA arc
		put("1.2.410.200004.1.1", new String[] {"KCDSA"});
		put("1.2.410.200004.1.2", new String[] {"HAS160", "HAS-160"});
		put("1.2.410.200004.1.4", new String[] {"SEED-CBC", "SEED"});
		put("1.2.410.200004.1.8", new String[] {"HAS160withKCDSA"});
		put("1.2.410.200004.1.9", new String[] {"SHA1withKCDSA"});
	}

	private static void put(String oid, String[] names)
	{
		oidToName.put(oid, names[0]);
		for (int i = 0; i < names.length; i++)
			nameToOid.put(names[i].toUpperCase(), oid);
	}

	private OID()
	{
	}

	/**
	 * @return the OID of the algorithm name, null if unknown
	 */
	public static String getAlgOid(String name)
	{
		return name == null ? null : (String) nameToOid.get(name.toUpperCase());
	}

	/**
	 * @return the first name of the OID, null if unknown
	 */
	public static String getAlgName(String oid)
	{
		return (String) oidToName.get(oid);
	}
}
