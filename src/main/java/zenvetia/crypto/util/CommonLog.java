/*
 * Maps error codes to fixed Korean or English message text. A static table of rows is loaded once,
 * when the class initializes, into two maps keyed by code, one for each language. convertLogLang
 * picks a map by langMode and falls back to a fixed default text when the code is absent. The maps
 * are filled only in the static block and only read afterwards, so every instance sees the same
 * results and holds no state of its own.
 */
package zenvetia.crypto.util;

import java.util.HashMap;

/**
 * Turns an error code into its message text. langMode "1" gives the Korean text, any other the
 * English text; an unknown code gives a default text.
 */
public class CommonLog {

	/**
	 * Each row holds the code, the Korean text and the English text, in that order. The static
	 * block reads columns 0, 1 and 2 by position, so a row with fewer than three entries fails
	 * class initialization. Codes do not share one digit count (Error_0099 is followed by
	 * Error_00100), so callers must pass the exact string. A code repeated in two rows would keep
	 * the later row's texts.
	 */
	private static final String[][] MESSAGES = {
		// code, Korean, English
		{ "Error_0006", "상위 인증서를 찾을 수 없습니다.", "The issuer certificate cannot be found." },
		{ "Error_0080", "인증서의 AKI필드와 CRL의 AKI필드의 KeyID가 일치하지 않습니다.", "The KeyID of the certificate's AKI field does not match the KeyID of the CRL's AKI field." },
		{ "Error_0085", "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.", "This initialization method cannot be used with a symmetric key algorithm." },
		{ "Error_0086", "지정한 알고리즘을 지원하지 않습니다.", "The specified algorithm is not supported." },
		{ "Error_0087", "지정한 서비스 Provider를 찾을 수 없습니다.", "The specified service provider cannot be found." },
		{ "Error_0088", "지정한 Padding 형식을 지원하지 않습니다.", "The specified padding is not supported." },
		{ "Error_0089", "인증서에 관련된 에러가 발생했습니다.", "A certificate error occurred." },
		{ "Error_0090", "암호화를 위한 키가 올바르지 않습니다.", "The key for encryption is invalid." },
		{ "Error_0091", "RSA 암호화를 위한 초기화에 실패했습니다.", "Initialization for RSA encryption failed." },
		{ "Error_0092", "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.", "This initialization method cannot be used with a public key algorithm." },
		{ "Error_0093", "잘못된 대칭키 입니다. 키길이가 잘못되었거나 null입니다.", "Invalid symmetric key. The key length is wrong or the key is null." },
		{ "Error_0094", "지정한 알고리즘의 Key Spec을 지원하지 않습니다.", "The key spec of the specified algorithm is not supported." },
		{ "Error_0095", "암호화 모듈 초기화가 수행되지 않았습니다.", "The cipher module has not been initialized." },
		{ "Error_0096", "암호화를 위한 블럭 사이즈가 올바르지 않습니다.", "The block size for encryption is invalid." },
		{ "Error_0097", "암호화를 위한 패딩이 올바르지 않습니다.", "The padding for encryption is invalid." },
		{ "Error_0098", "암호화를 위한 알고리즘이 올바르지 않습니다.", "The algorithm for encryption is invalid." },
		{ "Error_0099", "데이터 암호화에 실패 했습니다.", "Data encryption failed." },
		{ "Error_00100", "복호화를 위한 키가 올바르지 않습니다.", "The key for decryption is invalid." },
		{ "Error_00101", "Base64 인코딩이 잘못되었습니다.", "The Base64 encoding is invalid." },
		{ "Error_00102", "복호화를 위한 블럭 사이즈가 올바르지 않습니다.", "The block size for decryption is invalid." },
		{ "Error_00103", "개인키와 공개키가 일치하는지 확인해 주십시요.", "Check that the private key and the public key match." },
		{ "Error_00104", "복호화를 위한 알고리즘이 올바르지 않습니다.", "The algorithm for decryption is invalid." },
		{ "Error_00105", "데이터 복호화에 실패했습니다.", "Data decryption failed." },
		{ "Error_00106", "PKCS#7 서명을 검증할 파일을 찾을 수 없습니다.", "The PKCS#7 signature file to verify cannot be found." },
		{ "Error_00107", "파일을 읽는 도중 에러가 발생했습니다.", "An error occurred while reading the file." },
		{ "Error_00108", "원문을 저장할 파일 경로가 잘못되었습니다.", "The file path for saving the original data is invalid." },
		{ "Error_00111", "정상적인 PKCS#7 메시지가 아닙니다.", "Not a valid PKCS#7 message." },
		{ "Error_00112", "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.", "Symmetric key decryption failed. Check that the key pair matches." },
		{ "Error_00118", "잘못된 개인키 형식 입니다.", "Invalid private key format." },
		{ "Error_00120", "원문 파일을 찾을 수 없습니다.", "The original file cannot be found." },
		{ "Error_00121", "암호화를 위한 초기화 작업에 실패했습니다.", "Initialization for encryption failed." },
		{ "Error_00122", "암호화된 데이터를 저장할 파일을 찾을 수 없습니다.", "The file for saving the encrypted data cannot be found." },
		{ "Error_00123", "파일을 읽거나 쓰던중 에러가 발생했습니다.", "An error occurred while reading or writing the file." },
		{ "Error_00124", "파일스트림을 닫는데 실패했습니다.", "Failed to close the file stream." },
		{ "Error_00125", "암호화된 파일을 찾을 수 없습니다.", "The encrypted file cannot be found." },
		{ "Error_00126", "복호화된 데이터를 저장할 파일을 찾을 수 없습니다.", "The file for saving the decrypted data cannot be found." },
		{ "Error_00127", "파일을 읽거나 쓰던중 에러가 발생했습니다.", "An error occurred while reading or writing the file." },
		{ "Error_00131", "해당 알고리즘을 찾을 수 없습니다.", "The algorithm cannot be found." },
		{ "Error_00132", "해당 프로바이더를 찾을 수 없습니다.", "The provider cannot be found." },
		{ "Error_00133", "메시지 다이제스트를 생성할 파일을 찾을 수 없습니다.", "The file to digest cannot be found." },
		{ "Error_00135", "다이제스트를 저장할 파일을 생성할 수 없습니다.", "The file for saving the digest cannot be created." },
		{ "Error_00167", "인증서 Set이 초기화 되지 않았습니다.", "The certificate set has not been initialized." },
		{ "Error_00168", "해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다.", "Check the class of the certificate before using it." },
		{ "Error_00169", "입력받은 사용자의 DN과 서명한 인증서의 DN이 일치하지 않습니다.", "The given user DN does not match the DN of the signing certificate." },
		{ "Error_00174", "PKCS7 전자서명을 검증할  원문 데이터를 입력하세요.", "Enter the original data to verify the PKCS7 signature." },
		{ "Error_00194", "키 값은 NULL일 수 없습니다.", "The key value cannot be null." },
		{ "Error_00195", "대칭키 암호화 초기화 중 에러가 발생했습니다.", "An error occurred while initializing symmetric encryption." },
		{ "Error_00196", "올바르지 않은 형식의 대칭키 입니다.", "The symmetric key has an invalid format." },
		{ "Error_00197", "암호화 초기화 과정이 정상적으로 수행되지 않았습니다.", "The cipher initialization was not completed." },
		{ "Error_00198", "잘못된 타임 스탬프 토큰 값 입니다.", "Invalid time-stamp token." },
		{ "Error_00199", "타임 스탬프 토큰 디코딩에 실패 했습니다.", "Failed to decode the time-stamp token." },
		{ "Error_00200", "TSA 서버로 부터 응답을 받지 못했습니다.", "No response was received from the TSA server." },
		{ "Error_00201", "응답 메시지 검증을 실패 했습니다.", "Verification of the response message failed." },
		{ "Error_00234", "인증서와 상위 인증서의 AKI 키정보가 일치하지 않습니다.", "The AKI key information of the certificate does not match its issuer certificate." },
		{ "Error_00235", "인증서와 상위 인증서의 AKI Subject와 Issuer가 일치하지 않습니다.", "The AKI issuer name of the certificate does not match its issuer certificate." },
		{ "Error_00236", "인증서와 상위 인증서의 AKI Subject와 Issuer 일련번호가 일치하지 않습니다.", "The AKI serial number of the certificate does not match its issuer certificate." },
		{ "Error_00246", "인증서의 발급자 명과 상위 인증서의 소유자 명이 일치하지 않습니다.", "The issuer name of the certificate does not match the subject name of its issuer certificate." },
		{ "Error_00247", "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.", "The signing time cannot be read from the PKCS7 message." },
	};

	/**
	 * Raw maps keyed by code with String values, which is why convertLogLang casts the result of
	 * each lookup.
	 */
	private static final HashMap KOREAN = new HashMap();
	private static final HashMap ENGLISH = new HashMap();

	static {
		// Runs once at class initialization and adds one entry per row to each map, so both maps
		// end up with the same key set.
		for (int i = 0; i < MESSAGES.length; i++) {
			KOREAN.put(MESSAGES[i][0], MESSAGES[i][1]);
			ENGLISH.put(MESSAGES[i][0], MESSAGES[i][2]);
		}
	}

	public CommonLog() {
	}

	/**
	 * Returns the message of an error code.
	 * @param errorCode - error code, e.g. "Error_0086"
	 * @param langMode - "1": Korean, "2": English
	 * @return the message, or a default text for an unknown code
	 */
	public String convertLogLang(String errorCode, String langMode) {
		// Only the exact string "1" selects Korean. "2", null, or any other value such as " 1" or
		// "01" falls through to English. Calling equals on the literal avoids a
		// NullPointerException when langMode is null.
		if ("1".equals(langMode)) {
			// A null errorCode, or one not in the table, gets null from the map, and the next line
			// turns that into the Korean default text.
			String msg = (String) KOREAN.get(errorCode);
			return msg != null ? msg : "알 수 없는 에러가 발생했습니다.";
		}
		// Example: ("Error_0086", "2") returns "The specified algorithm is not supported.", while
		// ("Error_9999", null) returns the English default on the next line.
		String msg = (String) ENGLISH.get(errorCode);
		return msg != null ? msg : "An unknown error occurred.";
	}
}
