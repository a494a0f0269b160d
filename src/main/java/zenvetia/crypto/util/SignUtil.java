package zenvetia.crypto.util;

import java.io.InputStream;
import java.security.PrivateKey;

import zenvetia.core.javax.crypto.KICASignature;

/**
 * 전자서명 생성과 검증을 위한 Class
 * <pre>
 * (1) 암호화된 개인키로 서명한다.
 * (2) 인증서의 공개키로 서명을 검증한다.
 * </pre>
 */
public class SignUtil {

	private String algorithm;
	private KICASignature signature;

	/**
	 * SHA1withRSA 로 설정한다.
	 */
	public SignUtil() {
		this("SHA1withRSA");
	}

	/**
	 * @param algorithm 서명 알고리즘 (SHA256withRSA, SHA1/RSA, SHA256/RSA, ...)
	 */
	public SignUtil(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * 서명을 위한 초기화를 수행한다.
	 * @param encPrivKey DER 또는 PEM 형식의 암호화된 개인키
	 * @param passwd 개인키 비밀번호
	 */
	public void signInit(byte[] encPrivKey, String passwd) throws Exception {
		PrivateKey privKey = new KeyUtil(encPrivKey).getPrivateKey(passwd);
		signature = KICASignature.getInstance(algorithm, "ZenveTia_advance");
		signature.initSign(privKey);
	}

	public void signUpdate(byte[] data) throws Exception {
		signature.update(data);
	}

	/**
	 * @return 서명값
	 */
	public byte[] signFinal() throws Exception {
		return signature.sign();
	}

	/**
	 * 검증을 위한 초기화를 수행한다.
	 * @param certDer 서명자의 인증서
	 */
	public void verifyInit(byte[] certDer) throws Exception {
		signature = KICASignature.getInstance(algorithm, "ZenveTia_advance");
		signature.initVerify(new CertUtil(certDer).getPublicKey());
	}

	public void verifyUpdate(byte[] data) throws Exception {
		signature.update(data);
	}

	public void verifyUpdate(InputStream is) throws Exception {
		byte[] buffer = new byte[1024];
		int readLength;
		while ((readLength = is.read(buffer)) > 0) {
			byte[] temp = new byte[readLength];
			System.arraycopy(buffer, 0, temp, 0, readLength);
			signature.update(temp);
		}
	}

	/**
	 * @param sig 서명값
	 * @return 검증 결과
	 */
	public boolean verifyFinal(byte[] sig) throws Exception {
		return signature.verify(sig);
	}
}
