package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Vector;

import zenvetia.core.crypto.x509.X500Name;
import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.SGX500Name;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;

/**
 * 인증서 정보 및 유효성 검증
 * <p>
 * Wraps one X509Certificate. DNs are given in RFC 2253 form.
 *
 * <pre>
 * 		CertUtil cu = new CertUtil(cert); <= DER 또는 PEM
 * 		if (!cu.isValid(true, caPath)) msg = cu.getErrorMsg();
 * </pre>
 */
public class CertUtil {

	private X509Certificate cert;

	private String errorMsg = "";

	/**
	 * @param cert the certificate in DER or PEM
	 */
	public CertUtil(byte[] cert) throws CertificateException {
		this.cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(cert));
	}

	public X509Certificate getX509Certificate() {
		return cert;
	}

	/**
	 * @return false when the certificate is not valid now
	 */
	public boolean checkValidity() {
		try {
			cert.checkValidity();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getIssuerDN() {
		return cert.getIssuerX500Principal().getName();
	}

	public String getSubjectDN() {
		return cert.getSubjectX500Principal().getName();
	}

	public SGX500Name getIssuer() {
		return toName(cert.getIssuerX500Principal().getEncoded());
	}

	public SGX500Name getSubject() {
		return toName(cert.getSubjectX500Principal().getEncoded());
	}

	private static SGX500Name toName(byte[] der) {
		try {
			return new SGX500Name(der);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return true when dn names the subject (case and extra spaces ignored)
	 */
	public boolean isSubjectDN(String dn) {
		try {
			return new X500Name(dn).equals(new X500Name(getSubjectDN()));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public BigInteger getSerialNumberBigInteger() {
		return cert.getSerialNumber();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	/**
	 * @return the extnValue contents, or null if absent
	 */
	private byte[] getExtension(String oid) {
		byte[] ext = cert.getExtensionValue(oid);
		if (ext == null)
			return null;
		try {
			return ((Primitive) Asn1.decode(ext)).getBytes();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the extension (criticality omitted), or null if absent
	 */
	public Extension getCertificateExtension(String oid) {
		byte[] value = getExtension(oid);
		return value == null ? null : new Extension(oid, value);
	}

	/**
	 * @return the AKI, or null if absent
	 */
	public AuthorityKeyIdentifier getAuthorityKeyIdentifierObject() {
		return getAuthorityKeyIdentifier(cert);
	}

	/**
	 * @return the AKI extension of a certificate or CRL, or null if absent or unreadable
	 */
	static AuthorityKeyIdentifier getAuthorityKeyIdentifier(java.security.cert.X509Extension x) {
		byte[] ext = x.getExtensionValue("2.5.29.35");
		if (ext == null)
			return null;
		try {
			return new AuthorityKeyIdentifier(ext);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the keyIdentifier of the SKI, or null if absent
	 */
	public byte[] getSubjectKeyIdentifier() {
		byte[] value = getExtension("2.5.29.14");
		if (value == null)
			return null;
		try {
			return ((Primitive) Asn1.decode(value)).getBytes();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the first URI of the CRL distribution points, or null
	 */
	public String getCrlDP() {
		byte[] value = getExtension("2.5.29.31");
		if (value == null)
			return null;
		try {
			return findUri(Asn1.decode(value));
		} catch (Exception e) {
			return null;
		}
	}

	private static String findUri(Asn1 a) {
		if (a instanceof Constructed) {
			Vector v = ((Constructed) a).getComponents();
			for (int i = 0; i < v.size(); i++) {
				String uri = findUri((Asn1) v.elementAt(i));
				if (uri != null)
					return uri;
			}
		} else if (a.getTagClass() == (byte) 0x80 && a.getTagNumber() == 6) {
			return new String(((Primitive) a).getBytes());
		}
		return null;
	}

	/**
	 * @return true when the certificate policies hold one of oids
	 */
	public boolean isValidPolicyOid(String[] oids) {
		byte[] value = getExtension("2.5.29.32");
		if (value == null || oids == null)
			return false;
		try {
			Vector policies = ((Sequence) Asn1.decode(value)).getComponents();
			for (int i = 0; i < policies.size(); i++) {
				String oid = ((Oid) ((Sequence) policies.elementAt(i)).getComponents().elementAt(0)).getOid();
				for (int j = 0; j < oids.length; j++) {
					if (oid.equals(oids[j]))
						return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * isValid(true, null)
	 */
	public boolean isValid(int mode) {
		return isValid(true, null);
	}

	/**
	 * Checks the validity period, the chain built by CertValidUtil.makeCertPath (CA certificates
	 * from the distribution points, cached under caPath) and, for every certificate below the
	 * root, the CRL at its distribution point. getErrorMsg tells why it failed.
	 *
	 * @param fromZenveTia CA 정보의 출처 (CA certificates always come from the distribution points)
	 * @param caPath CA 인증서 저장 경로, null이면 현재 디렉토리
	 */
	public boolean isValid(boolean fromZenveTia, String caPath) {
		if (!checkValidity()) {
			errorMsg = getSubjectDN() + " 인증서의 유효기간이 아닙니다.";
			return false;
		}

		CertValidUtil cvu = new CertValidUtil();
		ArrayList path = cvu.makeCertPath(this, caPath, null, -1);
		if (path == null) {
			errorMsg = cvu.getErrorMsg();
			return false;
		}

		for (int i = 0; i < path.size(); i++) {
			CertUtil cu = (CertUtil) path.get(i);
			CertUtil issuer = (CertUtil) path.get(i < path.size() - 1 ? i + 1 : i);
			if (!cu.checkValidity()) {
				errorMsg = cu.getSubjectDN() + " 인증서의 유효기간이 아닙니다.";
				return false;
			}
			try {
				cu.cert.verify(issuer.getPublicKey());
			} catch (Exception e) {
				errorMsg = cu.getSubjectDN() + " 인증서의 서명 검증에 실패하였습니다. " + e;
				return false;
			}
			if (i == path.size() - 1)
				break;

			CRLUtil crl;
			try {
				crl = new CRLUtil(getCRL(cu.getCrlDP()));
			} catch (Exception e) {
				errorMsg = cu.getCrlDP() + " CRL을 가져올 수 없습니다. " + e;
				return false;
			}
			if (!crl.verify(issuer.getPublicKey())) {
				errorMsg = cu.getCrlDP() + " CRL의 서명 검증에 실패하였습니다.";
				return false;
			}
			if (!cvu.compareAuthrorityKeyIdentifier(cu, crl)) {
				errorMsg = cu.getSubjectDN() + " 인증서와 CRL의 AKI가 일치하지 않습니다.";
				return false;
			}
			if (crl.isRevoked(cu.getSerialNumberBigInteger())) {
				errorMsg = cu.getSubjectDN() + " 인증서는 폐지된 인증서입니다.";
				return false;
			}
		}
		return true;
	}

	/**
	 * the CRL at an ldap:// (attribute after '?' tried first) or http:// distribution point
	 */
	private static byte[] getCRL(String crlDp) throws Exception {
		if (crlDp.regionMatches(true, 0, "ldap://", 0, 7)) {
			LDAPUtil ldap = new LDAPUtil(crlDp);
			try {
				String attr = crlDp.indexOf('?') > -1 ? crlDp.substring(crlDp.lastIndexOf('?') + 1) : null;
				return ldap.getCRLFromDS(null, attr);
			} finally {
				ldap.disconnect();
			}
		}
		InputStream in = new URL(crlDp).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
