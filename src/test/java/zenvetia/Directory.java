package zenvetia;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.KeyUsage;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/**
 * One test PKI per JVM (CertValidUtil.certMap caches CA certificates by name): root → sub CA →
 * user sign (serial 100, LDAP DP) and KM (101, HTTP DP) certificates, a revoked sign certificate
 * (102), the sub CA's CRL and the root's ARL, published in an in-memory LDAP server and over HTTP
 * on 127.0.0.1.
 */
public final class Directory {

	public static final String ROOT = "CN=Test Root CA,O=Test,C=KR";
	public static final String SUB = "CN=Test Sub CA,O=Test,C=KR";
	public static final String USER = "CN=Hong Gildong,OU=personal,O=Test,C=KR";
	public static final String POLICY = "1.2.410.200004.5.2.1.2";

	public static int ldapPort, httpPort;
	public static KeyPair rootKeys, subKeys, userKeys;
	public static X509Certificate root, sub, sign, km, revoked;
	public static X509CRL subCrl, rootArl;

	private static InMemoryDirectoryServer ldap;

	/** the sub CA's CRL DP; sub CA certificates name the root's ARL */
	public static String subDp()
	{
		return "ldap://127.0.0.1:" + ldapPort + "/cn=Test Sub CA,o=Test,c=KR?certificateRevocationList;binary";
	}

	/** starts the servers and makes the PKI once */
	public static synchronized void start() throws Exception
	{
		if (ldap != null)
			return;
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("c=KR");
		cfg.setSchema(null);
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(cfg);
		ldap.startListening();
		ldapPort = ldap.getListenPort();

		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] b = files.get(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null)
				ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		httpPort = http.getAddress().getPort();

		// BC keeps the string's RDN order, so names are written C first to encode as usual
		rootKeys = Pki.rsa();
		subKeys = Pki.rsa();
		userKeys = Pki.rsa();
		int caUsage = KeyUsage.keyCertSign | KeyUsage.cRLSign;
		root = Pki.cert("C=KR,O=Test,CN=Test Root CA", rootKeys, null, rootKeys.getPrivate(), 1, true, caUsage, null, null);
		sub = Pki.cert("C=KR,O=Test,CN=Test Sub CA", subKeys, root, rootKeys.getPrivate(), 2, true, caUsage,
				"ldap://127.0.0.1:" + ldapPort + "/cn=Test Root CA,o=Test,c=KR?authorityRevocationList;binary", POLICY);
		sign = user(100, KeyUsage.digitalSignature, subDp());
		km = user(101, KeyUsage.keyEncipherment, "http://127.0.0.1:" + httpPort + "/crl/sub.crl");
		revoked = user(102, KeyUsage.digitalSignature, subDp());
		subCrl = Pki.crl(sub, subKeys.getPrivate(), 102);
		rootArl = Pki.crl(root, rootKeys.getPrivate());

		files.put("/crl/sub.crl", subCrl.getEncoded());
		files.put("/crl/" + SUB + ".der", sub.getEncoded());
		ldap.add(new Entry("c=KR", new Attribute("objectClass", "country")));
		ldap.add(new Entry("o=Test,c=KR", new Attribute("objectClass", "organization")));
		ldap.add(new Entry("ou=personal,o=Test,c=KR", new Attribute("objectClass", "organizationalUnit")));
		ldap.add(new Entry("cn=Test Root CA,o=Test,c=KR", new Attribute("objectClass", "certificationAuthority"),
				new Attribute("cACertificate;binary", root.getEncoded()),
				new Attribute("authorityRevocationList;binary", rootArl.getEncoded()),
				new Attribute("certificateRevocationList;binary", rootArl.getEncoded())));
		ldap.add(new Entry("cn=Test Sub CA,o=Test,c=KR", new Attribute("objectClass", "certificationAuthority"),
				new Attribute("cACertificate;binary", sub.getEncoded()),
				new Attribute("certificateRevocationList;binary", subCrl.getEncoded())));
		ldap.add(new Entry(USER, new Attribute("objectClass", "inetOrgPerson"),
				new Attribute("userCertificate;binary", new byte[][] {sign.getEncoded(), km.getEncoded()})));
	}

	/** a user certificate issued by the sub CA */
	public static X509Certificate user(long serial, int keyUsage, String crlDp) throws Exception
	{
		return Pki.cert("C=KR,O=Test,OU=personal,CN=Hong Gildong", userKeys, sub, subKeys.getPrivate(), serial, false,
				keyUsage, crlDp, POLICY);
	}
}
