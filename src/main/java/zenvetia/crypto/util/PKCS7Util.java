package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.util.impl.P7Verify;
import zenvetia.io.Base64InputStream;

/**
 * PKCS#7를 검증하기 위한 모듈이다.
 *
 * 서명 및 봉투화된 데이타에 대해서 처리한다.
 * Base64 Encode/Decode를 지원한다.
 */
public class PKCS7Util extends P7Verify {
	public String getStackTraceMsg() { 	return stackTraceMsg;	}
	
	/**
	 * PKCS7Util생성자
	 * <pre>
	 * 사용예 
	 *   PKCS7Util p7 = new PKCS7Util();
	 * </pre>
	 */
	public PKCS7Util() {
		/*
		 * 디버그 인스턴스를 생성한다.
		 */
		debug = new Debug();
	}
	
	/**
	 * PKCS7Util생성자
	 * <p>
	 * 해쉬 알고리즘을 결정하여 생성한다.
	 * <pre>
	 * 사용예 
	 * 1. "SHA-1","SHA1"
	 * 2. "SHA-256","SHA256"
	 * </pre>
	 *
	 * @param  algorithm signAlgorithm 서명시 사용한 해쉬알고리즘명
	 */
	public PKCS7Util(String algorithm) {
        signAlgorithm = algorithm;
		setConvertHashIdentifiers(algorithm);
		/*
		 * 디버그 인스턴스를 생성한다.
		 */
		debug = new Debug();
	}

	/**
	 * encAlgorithm
	 * p7 encryption시 암호화 알고리즘 설정한다.
	 * <pre>
	 * 사용예
	 * 1. "SEED/CBC"
	 * 2. "DESEDE/CBC"
	 * 3. "DES/CBC"
	 * 4. "RC2"
	 * </pre>
	 * @param algorithm encAlgorithm가 결정된다.
	 */
    public void setEncAlgorithm(String algorithm){
        encAlgorithm = algorithm;
    }
	
	/*
	 * hash나 암호화된 알고리즘의 parshing 얻을때 쓰일 메소드
	 * partshing 된 알고리즘에 파라미터를 주면 해당알고리즘에 필요한 것들이 세팅된다.
	 * 
	 * @param 해쉬 알고리즘
	 */
	private void setConvertHashIdentifiers(String signalgorithm) {
		/*
		 * 서명 알고리즘명에 따라 해쉬 알고리즘명과 OID를 설정한다.
		 */
		//SHA-256
		if ((signalgorithm.indexOf("SHA2") > -1 && signalgorithm.indexOf("SHA224") < 0)
				|| signalgorithm.indexOf("SHA-256") > -1) {
			hashAlgorithm = "SHA-256";
			hashOid = "2.16.840.1.101.3.4.2.1";
		//SHA-384
		} else if (signalgorithm.indexOf("SHA3") > -1
				|| signalgorithm.indexOf("SHA-384") > -1) {
			hashAlgorithm = "SHA-384";
			hashOid = "2.16.840.1.101.3.4.2.2";
		//SHA-512
		} else if (signalgorithm.indexOf("SHA5") > -1
				|| signalgorithm.indexOf("SHA-512") > -1) {
			hashAlgorithm = "SHA-512";
			hashOid = "2.16.840.1.101.3.4.2.3";
		}
		//SHA-224
		else if (signalgorithm.indexOf("SHA224") > -1
				|| signalgorithm.indexOf("SHA-224") > -1) {
			hashAlgorithm = "SHA-224";
			hashOid = "2.16.840.1.101.3.4.2.4";
        }
		//SHA1
		else {
			hashAlgorithm = "SHA1";
			hashOid = "1.3.14.3.2.26";
		}
	}

	/**
	 * PKCS#7데이타에 대해 데이타 타입을 결정한다.
	 * 알 수 없는 데이타 형식일 경우는 -1을 리턴한다.
	 * ContentInfo상의 contentType이 1.2.840.113549.1.7.2일 경우 서명된 데이타일 가능성이 있고,
	 * contentType이 1.2.840.113549.1.7.3일 경우 봉투화된 데이타일 가능성이 있다.
	 * <pre>
	 * 사용예 
	 *   PKCS7Util p7 = new PKCS7Util();
	 *   p7.getPKCS7Type(sourceData);
	 * </pre>
	 * @param  p7Data	데이타 타입을 결정할 PKCS#7 데이터
	 * @return 데이타 타입 (-1:알 수 없는 데이타 형식 0:일반 데이터, 1:서명 데이터, 2:봉투화된 데이터(전자봉투),3:서명된 봉투화된 데이터)
	 */
	public int getPKCS7Type(byte[] p7Data) {
		int value = -1;

		byte[] p7byte = null;
		p7byte = getByteData(p7Data);

		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(p7byte);
		}catch (Exception e) {
			value = 0;
			return value;
		}

		String contentType = cInfo.getContentType();
		if (contentType.equals("1.2.840.113549.1.7.2")) {//서명된 데이터
			value = 1;

			return value;
		} else if (contentType.equals("1.2.840.113549.1.7.3")) {//전자봉투(봉투화된 데이터)
			value = 2;

			return value;
		} else if (contentType.equals("1.2.840.113549.1.7.4")) {//서명된 전자봉투(서명된 봉투화된 데이터)
			value = 3;

			return value;
		}

		return value;
	}

	/**
	 * PKCS#7데이타에 대해 데이타 타입을 결정한다.
	 * 알 수 없는 데이타 형식일 경우는 -1을 리턴한다.
	 * ContentInfo상의 contentType이 1.2.840.113549.1.7.2일 경우 서명된 데이타일 가능성이 있고,
	 * contentType이 1.2.840.113549.1.7.3일 경우 봉투화된 데이타일 가능성이 있다.
	 * <pre>
	 * 사용예 
	 *   PKCS7Util p7 = new PKCS7Util();
	 *   p7.getPKCS7TypeFile(sourceFileName);
	 * </pre>
	 * @param fileName	데이타 타입을 결정할 PKCS#7 데이터가 있는 파일명
	 * @return 데이타 타입 (-1:알 수 없는 데이타 형식 0:일반 데이터, 1:서명 데이터, 2:봉투화된 데이터(전자봉투), 3:서명된 봉투화된 데이터)
	 */
	public int getPKCS7TypeFile(String fileName) {
		int value = -1;
		byte[] encoded = null;
		try {
			encoded = FileUtil.readBytesFromFileName(fileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "PKCS#7 서명을 검증할 파일을 찾을 수 없습니다."; 
			errorCode = "Error_00106"; 
			stackTraceMsg = Debug.logException(fnfe);
			return value;
		} catch (IOException ioe) {
			errorMsg = "PKCS#7 파일을 읽는 도중 에러가 발생했습니다.";
			errorCode = "Error_00107"; 
			stackTraceMsg = Debug.logException(ioe);
			return value;
		}

		return getPKCS7Type(encoded);
	}

	/*
	 * PEM 헤더가 붙은 데이타는 Base64 디코딩하고, 그렇지 않으면 원본 데이타를 그대로 반환한다.
	 *
	 * @param P7Data 처리할 원본데이타
	 */
	protected byte[] getByteData(byte[] p7Data) {
		byte[] p7byte = null;

		byte[] header = new byte["-----BEGIN PKCS7-----".length()];

		// 헤더보다 짧은 데이타는 헤더가 없는 것으로 본다.
		boolean withHeader = p7Data.length >= header.length;

		if (withHeader) {
			System.arraycopy(p7Data, 0, header, 0, header.length);
			if (!KicaUtil.equalsBinData(header, "-----BEGIN PKCS7-----".getBytes())) {
				withHeader = false;
			}
		}

		try {
			if (withHeader) {
				byte[] encoded = null;
				InputStream inStream = null;
				Base64InputStream bis = null;
				try {
					inStream = new ByteArrayInputStream(p7Data);
					bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
					"-----END PKCS7-----");
		
					encoded = new byte[bis.available()];
					bis.read(encoded);
		
					bis.close();
					inStream.close();
				} catch (Exception e) {
					stackTraceMsg = Debug.logException(e);
					return null;
				} finally {
					if(bis!=null){
						bis.close();	
					}
					if(inStream!=null){
						inStream.close();
					}
				}
				p7byte = encoded;
			} else {
				p7byte = p7Data;
			}
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return p7byte;
		}

		return p7byte;
	}
	
	
}
