package zenvetia.crypto.x509.tsp;

import java.math.BigInteger;
import java.util.Arrays;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.Base64Util;

/**
 * RFC 3161 TimeStampResp: PKIStatusInfo, then the TimeStampToken when granted.
 */
public class TimeStampResp extends Sequence {

	private int status;
	private TimeStampToken token = null;

	public TimeStampResp(byte[] der) throws Asn1Exception {
		doDecode(der);
		try {
			Sequence statusInfo = (Sequence) components.elementAt(0);
			status = ((zenvetia.crypto.asn1.Integer) statusInfo.getComponents().elementAt(0)).getInt();
			if (components.size() > 1) {
				token = new TimeStampToken(((Sequence) components.elementAt(1)).encode());
			}
		} catch (RuntimeException e) {
			throw new Asn1Exception("TimeStampResp decode fail: " + e);
		}
	}

	/**
	 * @return 0 granted, 1 grantedWithMods, 2 rejection, 3 waiting, 4 revocationWarning,
	 *         5 revocationNotification
	 */
	public int getStatusCode() {
		return status;
	}

	/**
	 * Checks that the token answers req (imprint and nonce) and that its signature verifies.
	 */
	public boolean verify(TimeStampReq req) {
		if (token == null)
			return false;
		TSTInfo info = token.getTSTInfo();
		if (!Arrays.equals(info.getHashedBytes(), req.getHashedBytes()))
			return false;
		if (req.getNonce() != null && !new BigInteger(req.getNonce()).equals(info.getNonce()))
			return false;
		return token.verify();
	}

	public TimeStampToken getTimeStampToken() {
		return token;
	}

	/**
	 * @return the token DER in one-line Base64
	 */
	public String getTimeStampTokenString() {
		return Base64Util.encode(token.encode());
	}
}
