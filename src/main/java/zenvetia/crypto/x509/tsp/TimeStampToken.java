package zenvetia.crypto.x509.tsp;

import java.util.Iterator;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.util.TimeUtil;

/**
 * RFC 3161 TimeStampToken: a ContentInfo holding SignedData whose content is a TSTInfo
 * (eContentType 1.2.840.113549.1.9.16.1.4).
 */
public class TimeStampToken extends Sequence {

	private SignedData signedData;
	private TSTInfo tstInfo;
	private byte[] tstInfoBytes;
	private String errorMsg = null;

	public TimeStampToken(byte[] der) throws Asn1Exception {
		doDecode(der);
		try {
			ContentInfo ci = new ContentInfo(der);
			if (!"1.2.840.113549.1.7.2".equals(ci.getContentType()))
				throw new Asn1Exception("not a SignedData: " + ci.getContentType());
			signedData = new SignedData(ci.getContent().encode());
			if (!"1.2.840.113549.1.9.16.1.4".equals(signedData.getContentInfo().getContentType()))
				throw new Asn1Exception("not a TSTInfo: " + signedData.getContentInfo().getContentType());
			tstInfoBytes = signedData.getSignedMessage();
			tstInfo = new TSTInfo(tstInfoBytes);
		} catch (RuntimeException e) {
			throw new Asn1Exception("TimeStampToken decode fail: " + e);
		}
	}

	/**
	 * Verifies the signature of the TSA certificate in the token's certificates and the
	 * messageDigest over the TSTInfo.
	 * @return true if valid; otherwise getErrorMsg() says why
	 */
	public boolean verify() {
		try {
			if (signedData.getSignerInfos().isEmpty()) {
				errorMsg = "타임 스탬프 토큰에 서명자 정보가 없습니다.";
				return false;
			}
			for (Iterator it = signedData.getSignerInfos().iterator(); it.hasNext();) {
				Signer signer = new Signer((SignerInfo) it.next(), signedData.getCertificates());
				signer.verify(tstInfoBytes);
			}
			return true;
		} catch (Exception e) {
			errorMsg = "타임 스탬프 토큰 서명 검증에 실패 했습니다. " + e.getMessage();
			return false;
		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @return genTime as encoded, e.g. 20261217213955Z
	 */
	public String getGeneralizedTimeString() {
		return tstInfo.getGenTime().getTime();
	}

	/**
	 * @return genTime in the local time zone, yyyyMMddHHmmss; null if it cannot be converted
	 */
	public String getLocalTimeString() {
		try {
			return TimeUtil.convertUTCtoLocalTime(getGeneralizedTimeString().substring(0, 14));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return genTime as yyyy-MM-dd HH:mm:ss UTC
	 */
	public String getTimeString() {
		return TimeUtil.getTime(tstInfo.getGenTime().getDate(), "yyyy-MM-dd HH:mm:ss") + " UTC";
	}

	public int getSerialNumber() {
		return tstInfo.getSerialNumber().intValue();
	}

	public SignedData getSignedData() {
		return signedData;
	}

	public TSTInfo getTSTInfo() {
		return tstInfo;
	}
}
