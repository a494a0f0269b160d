package zenvetia.crypto.util.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import zenvetia.core.javax.crypto.KICACipher;
import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactory;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.Debug;

/**
 * PKCS#7 처리 클래스들의 공통 상태와 도구를 담는 상위 클래스이다.
 */
public class P7SignedAndEnvelopedGenerator {

	static {
		ZenveTia.addProvider();
	}

	protected String errorMsg;
	protected String errorCode;
	protected String stackTraceMsg;

	protected Debug debug;

	protected String signAlgorithm;
	protected String hashAlgorithm = "SHA1";
	protected String hashOid = "1.3.14.3.2.26";
	protected String encAlgorithm = "SEED/CBC";

	public P7SignedAndEnvelopedGenerator() {
	}

	/**
	 * 대칭키 암호 객체를 만들어 초기화한다.
	 *
	 * @param mode 1:암호화, 2:복호화
	 * @param transformation 예: "SEED/CBC/PKCS5"
	 * @param key 대칭키
	 * @param iv 초기 벡터, null이면 기본 IV
	 */
	protected KICACipher getCipher(int mode, String transformation, byte[] key, byte[] iv) throws Exception {
		String alg = new StringTokenizer(transformation, "/").nextToken();
		KICACipher cipher = KICACipher.getInstance(transformation, "ZenveTia_advance");
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(alg, "ZenveTia_advance");
		SecretKey secretKey = keyFactory.generateSecret(new SecretKeySpec(key, alg));
		if (iv == null)
			cipher.init(mode, secretKey);
		else
			cipher.init(mode, secretKey, new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * 입력 스트림을 끝까지 출력 스트림에 복사한다. 스트림은 닫지 않는다.
	 */
	protected void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int readLength;
		while ((readLength = in.read(buffer)) >= 0)
			out.write(buffer, 0, readLength);
	}

	/**
	 * CipherUtil.envEncrypt로 암호화된 비밀번호를 복호화한다.
	 *
	 * @return 비밀번호, 실패하면 null
	 */
	protected String decPassword(String encPass) {
		try {
			String passwd = CipherUtil.envDecrypt(encPass);
			if (passwd == null || passwd.length() == 0)
				return null;
			return passwd;
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}
}
