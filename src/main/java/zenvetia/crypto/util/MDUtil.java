package zenvetia.crypto.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.provider.ZenveTia;

/**
 * 메시지 다이제스트를 생성하기 위한 클래스이다.
 */
public class MDUtil
{
	// MessageDigest 객체
	protected MessageDigest md;
	
	protected boolean b64Encode = false;
	protected String errorMsg;
	protected String errorCode = "Error";
	protected String destFileName;
	protected String stackTraceMsg;
	
	public String getStackTraceMsg() { 	return stackTraceMsg;	}
	protected Debug debug; // 로그를 기록하기 위한 debug
	
	//KCDSA를 사용하기 위한 프로바이더 설정
	static {
		ZenveTia.addProvider();
		Provider[] providerlist = Security.getProviders();
		Provider zenvetiaProvider = null;
		for (int i = 0; i < providerlist.length; i++) {
			if (providerlist[i].toString().toUpperCase().indexOf(
					"ZENVETIA_ADVANCE") > -1) {
				zenvetiaProvider = providerlist[i];
				break;
			}
		}
		if (zenvetiaProvider != null) {
			zenvetiaProvider.put("Signature.SHA1withKCDSA",
					"zenvetia.provider.kcdsa.KCDSAwithSHA1");
			zenvetiaProvider.put("Alg.Alias.Signature.SHA1WITHKCDSA",
					"SHA1withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.SHA1/KCDSA",
					"SHA1withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA1",
					"SHA1withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA1",
					"SHA1withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA1",
					"SHA1withKCDSA");

			zenvetiaProvider.put("Signature.SHA256withKCDSA",
					"zenvetia.provider.kcdsa.KCDSAwithSHA256");
			zenvetiaProvider.put("Alg.Alias.Signature.SHA256WITHKCDSA",
					"SHA256withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.SHA256/KCDSA",
					"SHA256withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA256",
					"SHA256withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA256",
					"SHA256withKCDSA");
			zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA256",
					"SHA256withKCDSA");

			zenvetiaProvider.put("KeyFactory.KCDSA1",
					"zenvetia.provider.kcdsa.KCDSAKeyFactory");

			zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC",
					"zenvetia.provider.kcdsa.KCDSAParameters");
			zenvetiaProvider.put("AlgorithmParameters.KCDSA1",
					"zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
			zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey",
					"zenvetia.provider.kcdsa.KCDSASignParameters");
		}

	}
	
	/**
	 * MDUtil생성자.
	 * <p>
	 * SHA-1 알고리즘으로 메세지 다이제스트를 생성하기 위한 메소드.
	 * <p>
	 * Hash 알고리즘 오브젝트명은 <b>SHA1</b>(SHA-1)이다.
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil();
	 * </pre>
	 *
	 * @exception Exception - 알고리즘과 프로바이더를 찾을수 없는 예외가 발생한다. getErrorMsg으로 오류메세지를 얻어올 수 있다.
	 */
	public MDUtil() throws Exception {
		this("SHA1");
		/*
		 * 디버그 인스턴스를 생성한다.
		 */
		debug = new Debug();
	}
	
	/**
	 * MDUtil생성자.
	 * <p>
	 * SHA 알고리즘으로 메세지 다이제스트를 생성하기 위한 메소드.
	 * <p>
	 * Hash 알고리즘 오브젝트명은 <b>SHA1</b>(SHA-1)이다.
	 * Base64 Encode여부를 지정할수 있다.
	 *
	 * @param  b64Encode <code>true</code> 일 경우  Base64 Encode한다.
	 *
	 * @exception Exception - 알고리즘과 프로바이더를 찾을수 없는 예외가 발생한다. getErrorMsg으로 오류메세지를 얻어올 수 있다.
	 */
	public MDUtil(boolean b64Encode) throws Exception {
		this("SHA1",b64Encode);
		/*
		 * 디버그 인스턴스를 생성한다.
		 */
		debug = new Debug();
	}
	
	/**
	 * MDUtil생성자.
	 * <p>
	 * 파라미터로 넘어오는 알고리즘으로 메세지 다이제스트를 생성하기 위한 메소드.
	 * <pre>
	 * 사용예 
	 * 1. "SHA1"
	 * 2. "SHA-1"
	 * 3. "SHA256"
	 * 4. "SHA-256"
	 * 5. "SHA512"
	 * 6. "SHA-512"
	 * </pre>
	 *
	 * @param  algName 생성할 영메세지 다이제스트 알고리즘를 지정하는 String값
	 *
	 * @exception NoSuchAlgorithmException 해당 알고리즘을 찾을수 없을 때
	 * @exception NoSuchProviderException 해당 프로바이더를 찾을수 없을 때
	 */
	public MDUtil(String algName) throws NoSuchAlgorithmException, NoSuchProviderException {
		if(algName.equals("sha1")) 
			algName = "SHA1";
		/*
		 * 디버그 인스턴스를 생성한다.
		 */
		debug = new Debug();
		
		try  {
			md = MessageDigest.getInstance(algName, "ZenveTia_advance");
		} catch (NoSuchAlgorithmException nsae) {
			errorMsg = "해당 알고리즘을 찾을 수 없습니다."; 
			errorCode = "Error_00131"; 
			stackTraceMsg = Debug.logException(nsae);
			throw new NoSuchAlgorithmException();
		} catch (NoSuchProviderException nspe) {
			errorMsg = "해당 프로바이더를 찾을 수 없습니다.";
			errorCode = "Error_00132"; 
			stackTraceMsg = Debug.logException(nspe);
			throw new NoSuchProviderException();
		}
	}
	
	/**
	 * MDUtil생성자.
	 * <p>
	 * 파라미터로 넘어오는 알고리즘으로 메세지 다이제스트를 생성하기 위한 메소드.
	 * <pre>
	 * 사용예 
	 * 1. "SHA1"
	 * 2. "SHA-1"
	 * 3. "SHA256"
	 * 4. "SHA-256"
	 * 5. "SHA512"
	 * 6. "SHA-512"
	 * </pre>
	 *
	 * @param  algName 생성할 영메세지 다이제스트 알고리즘를 지정하는 String값
	 * @param  b64Encode <code>true</code> 일 경우  Base64 Encode한다.
	 *
	 * @exception NoSuchAlgorithmException 해당 알고리즘을 찾을수 없을 때
	 * @exception NoSuchProviderException 해당 프로바이더를 찾을수 없을 때
	 */
	public MDUtil(String algName, boolean b64Encode) throws NoSuchAlgorithmException, NoSuchProviderException {
	    this(algName);
		this.b64Encode = b64Encode;
		/*
		 * 디버그 인스턴스를 생성한다.
		 */
		debug = new Debug();
	}

	/**
	 * 전체 데이터에 대해 다이제스트하기 위해 byte 형으로 전송한다.
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil(true);
	 *   mu.update(sourcefileName.getBytes());
	 * </pre>
	 *
	 * @param  data 다이제스트할 소스데이타
	 */
	public void update(byte[] data) {
		update(data, 0, data.length);
	}

	/**
	 * 다이제스트할 소스데이타의 정의된 길이만큼을 다이제스트한다.
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil(true);
	 *   mu.update(data, 0, data.length);
	 * </pre>
	 *
	 * @param data		다이제스트할 소스데이타
	 * @param offset	다이제스트할 소스데이타의 시작 위치
	 * @param length	다이제스트할 소스데이타의 길이
	 */
	public void update(byte[] data, int offset, int length) {
		md.update(data, offset, length);
	}

	/**
	 * 전체 데이터에 대해 다이제스트하기 위해 문자열의 파일경로명으로 업데이트한다.
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil(true);
	 *   mu.update(sourcefileName,destFileName);
	 * </pre>
	 *
	 * @param  sourcefileName 다이제스트할 전체 파일명이 포함된 문자형 소스경로명
	 * @param  destFileName digest()시 파일에 생성될 결과물의 파일명
	 *
	 * @exception FileNotFoundException - sourcefileName에 해당하는 파일이 없는 때
	 * @exception IOException - 파일을 읽는 도중 에러가 발생했을 때
	 */
	public void update(String sourcefileName, String destFileName)
			throws FileNotFoundException, IOException {
		FileInputStream fis = null;
		try {
			byte[] buf = new byte[8192];
			fis = new FileInputStream(sourcefileName);

			int len;
			while ((len = fis.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
		} catch (FileNotFoundException fnfe) {
			errorMsg = "메시지 다이제스트를 생성할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00133"; 
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		} catch (IOException ioe) {
			errorMsg = "파일을 읽는 도중 에러가 발생했습니다.";
			errorCode = "Error_00107";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		} finally {
			if(fis!=null) {
				try{
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		this.destFileName = destFileName;
	}

	/**
	 * 전체 데이터에 대해 다이제스트하기 위해 InputStream으로 업데이트한다.
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil(true);
	 *   mu.update(FileInputStream);
	 * </pre>
	 *
	 * @param is  업데이트할 전체 데이타가 한번에 입력될 InputStream
	 *
	 * @exception IOException - 파일을 읽는 도중 에러가 발생했을 때
	 */
	public void update(InputStream is) throws IOException {
		int length = 1024;
		byte[] readBuffer = new byte[length];
		int readLength = 0;
		
		try {
			while ((readLength = is.read(readBuffer)) > 0)
				md.update(readBuffer, 0, readLength);
		} catch (IOException e) {
			errorMsg = "파일을 읽는 도중 에러가 발생했습니다.";
			errorCode = "Error_00107";
			stackTraceMsg = Debug.logException(e);
			throw new IOException();
		}
	}

	/**
	 * 최종 다이제스트를 결과물을 얻는다.<br>
	 * Base 64 인코딩이 필요할 경우 true로 설정하면 인코딩해서 전달한다.<br>
	 * 파일명을 지정할 경우 지정된 파일로 저장해서 처리한다.
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil();
	 *   mu.update(sourcefileName.getBytes());
	 *   mu.digest();
	 * </pre>
	 *
	 * @return 다이제스트 결과(<b>실패시 null</b>)
	 */
	public byte[] digest() {
		byte[] digest = md.digest();
	
		if (destFileName != null) {
			if (b64Encode) {
				try {
					FileUtil.writeBytesToFile(Base64Util.encode(digest)
							.getBytes(), this.destFileName);
				} catch (IOException ioe) {
					errorMsg = "다이제스트를 저장할 파일을 생성할 수 없습니다.";
					errorCode = "Error_00135"; 
					stackTraceMsg = Debug.logException(ioe);
					return null;
				}
			} else {
				try {
					FileUtil.writeBytesToFile(digest, this.destFileName);
				} catch (IOException ioe) {
					errorMsg = "다이제스트를 저장할 파일을 생성할 수 없습니다.";
					errorCode = "Error_00135"; 
					stackTraceMsg = Debug.logException(ioe);
					return null;
				}
			}
		}

		if (b64Encode) {
			return Base64Util.encode(digest).getBytes();
		}

		return digest;
	}

	/**
	 * byte[] 데이터를 전송하여 다이제스트 결과를 얻는다.<br>
	 * Base 64 인코딩이 필요할 경우 true로 설정하면 인코딩해서 전달한다.
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil();
	 *   mu.digest(data);
	 * </pre>
	 *
	 * @param data - 다이제스트할 전체 또는 일부 데이타
	 * @return 다이제스트 결과
	 */
	public byte[] digest(byte[] data) {
		if (b64Encode) {
			return Base64Util.encode(md.digest(data)).getBytes();
		}

		return md.digest(data);
	}

	/**
	 * 최종 다이제스트를 결과물을 내부의 buf 버퍼를 활용해 결과를 전달한다.
	 * 다이제스트를 생성후 지정된 데이타 버퍼에 원하는 길이만큼을 전달한다. (<b>Base64를 지원하지 않는다.</b>)
	 * <pre>
	 * 사용예 
	 *   MDUtil mu = new MDUtil();
	 *   mu.update(sourcefileName.getBytes());
	 *   byte[] buf = new byte[1024];
	 *   mu.digest(buf,0,1024);	 
	 * </pre>
	 *
	 * @param buf 		다이제스트의 결과를 전달 받을 버퍼 (<b>null이면 에러</b>)
	 * @param offset 	다이제스트의 결과값을 저장할 buf의 시작부분
	 * @param len 		다이제스트의 결과값의 길이
	 * @return 			실제로 저장된 결과값 길이
	 * @exception DigestException - 버퍼의 길이가 부족한 경우 발생한다.
	 */
	public int digest(byte[] buf,int offset,int len) throws DigestException {
		return md.digest(buf,offset,len);
	}

	/**
	 * 다이제스트를 위해 지정된 데이타를 초기화한다.
	 */
	public void reset() {
		md.reset();
	}

	/**
	 * Hash 알고리즘별로 다이제스트 결과물을 생성하는 메소드이다.
	 * Base64 Encode 데이터로 다이제스트 결과물을 제공한다.
	 * <pre>
	 * 사용예 
	 *   MDUtil.digest("SHA1", "AAA".getBytes("KSC5601"));
	 * </pre>
	 * @param algorithm - 해당 알고리즘(일반적으로 SHA1, MD2, MD5가 널리 쓰인다.)
	 * @param	data - 다이제스트 데이터
	 * @return	Base64로 인코딩된 hash값
	 * @exception NoSuchAlgorithmException - 알고리즘을 찾을수 없을때
	 * @exception NoSuchProviderException - 알고리즘의 프로바이더를 찾을수 없을때
	 */
	public static String digest(String algorithm, byte[] data)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm,
					"ZenveTia_advance");
        } catch (NoSuchAlgorithmException nsae) {
			throw new NoSuchAlgorithmException();
		} catch (NoSuchProviderException nspe) {
			throw new NoSuchProviderException();
		}
		
		return Base64Util.encode(md.digest(data));
	}

	 /**
	  * Hash 검증코드 생성을 위한 해쉬값을 구합니다.
	  * DB Key에 년~분까지의 데이타를 더해서 Hash함수를 수행후 결괏값을 Base64인코딩 한다.
	  * <pre>
	  * 사용예 
	  *   MDUtil.getDBHash("200301010101");
	  * </pre>
	  *
	  * @param dbTimeFromYearToMin 년~분까지의 시간 문자열
	  * @return Hash 값(실패시 null)
	  */
	public static String getDBHash(String dbTimeFromYearToMin) {
		 byte[] DB_KEY = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
		 
		 try {
			 MDUtil mu = new MDUtil();
			 mu.update(DB_KEY);
			 mu.update(dbTimeFromYearToMin.getBytes());
			 return Base64Util.encode(mu.digest());
		 } catch (Exception e) {
			 return null;
		 }
	}

	/**
	 * 기존에 만들어진 함수를 오버로딩한 함수이다.
	 * Hash 검증코드 생성을 위한 해쉬값을 구하여 Base64로 인코딩한값을 구한다.
	 * DB Key값에다가 현재 시간(년~분)이 추가된 메소드
	 * <pre>
	 * 사용예 
	 *   MDUtil.getDBHash()
	 * </pre>
	 *
	 * @return		String	- Hash 검증코드 생성을 위한 해쉬값(Base64, 실패시 null)
	 */
	public static String getDBHash() {
		byte[] DB_KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0 };

		try {
			String nowTime = TimeUtil.getTime();
			nowTime = nowTime.substring(0, 12);
			MDUtil mu = new MDUtil();
			mu.update(DB_KEY);
			mu.update(nowTime.getBytes());
			return Base64Util.encode(mu.digest());
		} catch (Exception e) {
			return null;
		}
	}
	
	public String getErrorMsg(String langMode) {
		CommonLog commonLog = new CommonLog();
		if (langMode.equals("1")) {
			return errorMsg;
		} else if (langMode.equals("2")) {
			errorMsg = commonLog.convertLogLang(errorCode, langMode);
			return errorMsg;
		} else {
			return "1: Korean, 2: English Error Message return. language mode check.";
		}
	}
	public String getErrorMsg() {
		return errorMsg;
	}
}
