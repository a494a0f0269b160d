package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;

/**
 * CRL(인증서 폐지 목록) 정보
 * <p>
 * Wraps one X509CRL: its AKI, its signature and its revoked serials.
 */
public class CRLUtil {

	private X509CRL crl;

	/**
	 * @param der the CRL in DER
	 */
	public CRLUtil(byte[] der) throws CertificateException, CRLException {
		crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
	}

	/**
	 * @return the AKI extension, or null if absent or unreadable
	 */
	public AuthorityKeyIdentifier getAuthorityKeyIdentifierObject() {
		return CertUtil.getAuthorityKeyIdentifier(crl);
	}

	/**
	 * @return true when the CRL is signed by the key
	 */
	public boolean verify(PublicKey issuerKey) {
		try {
			crl.verify(issuerKey);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return true when the serial number is listed
	 */
	public boolean isRevoked(BigInteger serial) {
		return crl.getRevokedCertificate(serial) != null;
	}
}
