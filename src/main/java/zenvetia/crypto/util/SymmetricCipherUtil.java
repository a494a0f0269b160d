package zenvetia.crypto.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.KICACipher;
import zenvetia.core.javax.crypto.NoSuchPaddingException;
import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactory;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;

/**
 * <p> Title: SymmetricCipherUtil</p>
 * <p> Description: 대칭키 암호화/복호화 서비스를 제공한다.<br/>
 */
public class SymmetricCipherUtil {
	
	private String provider = "ZenveTia_advance";
	private String transformation = "SEED/CBC/PKCS5Padding";
	
	private String algorithm;
	private String mode;
	private String padding;

	private KICACipher cipher;  
	protected SecretKey secretKey;
	private String errorMsg = "";
	/**
	 * This stays "Error" until the first failure sets a specific code.
	 */
	private String errorCode = "Error";
	/**
	 * This prefix is added to most stored messages, but not to the key checks in encryptInit and
	 * decryptInit.
	 */
	private String classInfo = "zenvetia.crypto.util.SymmetricCipherUtil.class : \r\n";
	protected String stackTraceMsg;
	protected Debug debug;
	
    /**
	 * <p> Method Name : getStackTraceMsg</p>
	 * <p> Description : StackTrace 에러메시지 </p>
	 * @return StackTrace 에러 메시지 (String)
	 */    
    public String getStackTraceMsg(){
		return this.stackTraceMsg;
	}
	
	/**
	 * ZenveTia Provider를 추가하고, 해당 Provider에 KCDSA 서명/키 관련 알고리즘을 등록한다.
	 */
	static{ 
		// This runs once, when the class loads. The provider must be added before the lookup
		// below, or no match is found.
		ZenveTia.addProvider();
		
	   // Register the KCDSA algorithms with the ZenveTia_advance provider.
	   Provider[] providerlist = Security.getProviders();
	   Provider p = null;
	   for (int i=0; i < providerlist.length; i++) {
	       // Providers are matched by a case-insensitive substring of toString(), and the first
	       // match wins. If none matches, the KCDSA entries are silently not registered.
	       if (providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1) {
	           p =providerlist[i];
	           break;
	       }
	   }
	   if (p != null) {
	            p.put("Signature.SHA1withKCDSA","zenvetia.provider.kcdsa.KCDSAwithSHA1");
	            p.put("Alg.Alias.Signature.SHA1WITHKCDSA","SHA1withKCDSA");
	            p.put("Alg.Alias.Signature.SHA1/KCDSA","SHA1withKCDSA");
	            p.put("Alg.Alias.Signature.KCDSAwithSHA1","SHA1withKCDSA");
	            p.put("Alg.Alias.Signature.KCDSAWITHSHA1","SHA1withKCDSA");
	            p.put("Alg.Alias.Signature.KCDSA/SHA1","SHA1withKCDSA");
	            p.put("Signature.SHA256withKCDSA","zenvetia.provider.kcdsa.KCDSAwithSHA256");
	            p.put("Alg.Alias.Signature.SHA256WITHKCDSA","SHA256withKCDSA");
	            p.put("Alg.Alias.Signature.SHA256/KCDSA","SHA256withKCDSA");
	            p.put("Alg.Alias.Signature.KCDSAwithSHA256","SHA256withKCDSA");
	            p.put("Alg.Alias.Signature.KCDSAWITHSHA256","SHA256withKCDSA");
	            p.put("Alg.Alias.Signature.KCDSA/SHA256","SHA256withKCDSA");
	            p.put("KeyFactory.KCDSA1","zenvetia.provider.kcdsa.KCDSAKeyFactory");
	            p.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC","zenvetia.provider.kcdsa.KCDSAParameters");
	            p.put("AlgorithmParameters.KCDSA1","zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
	            p.put("AlgorithmParameters.KCDSAPublicKey","zenvetia.provider.kcdsa.KCDSASignParameters");
	    }
	}
	
	/**
	 * <p> Constructor Name : SymmetricCipherUtil</p>
	 * <p> Description : 알고리즘(SEED), 운영모드(CBC), 패딩방식(PKCS5Padding)을 설정하고 Debug 객체를 생성한다.
	 * </p>  
	 */
	public SymmetricCipherUtil() {
		algorithm="SEED";
		mode = "CBC";
		padding = "PKCS5Padding";
		debug = new Debug(); // Debug  클래스 생성.
	}

	/**
	 * <p> Method Name : encryptInit</p>
	 * <p> Description : 암호화를 위한 :<br/>
	 * 			Cipher를 초기화한다.
	 * </p>  
	 * @param key	대칭키 (byte[])
	 * @return	초기화 성공여부 (boolean)
	 */
	public boolean encryptInit(byte[] key) {
		// This local hides the protected field of the same name, so encryptInit never sets that
		// field.
		SecretKey secretKey = null;
		if(key == null) {
			this.errorMsg = "키 값은 NULL일 수 없습니다.";
			this.errorCode = "Error_00194";
			return false;
		}
		try {
			// Every call builds a new cipher, so state from an earlier init or unfinished update
			// is dropped.
			cipher = KICACipher.getInstance(transformation, provider);
			KeySpec keySpec = new SecretKeySpec(key, algorithm);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm,provider);
			secretKey = skf.generateSecret(keySpec);
		} catch(NoSuchAlgorithmException e) {
			this.errorMsg = this.classInfo + "지정한 알고리즘을 지원하지 않습니다.";
			this.errorCode = "Error_0086";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		} catch (NoSuchProviderException e) {
			this.errorMsg = this.classInfo + "지정한 서비스 Provider를 찾을 수 없습니다.";
			this.errorCode = "Error_0087";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		} catch (NoSuchPaddingException e) {
			this.errorMsg = this.classInfo + "지정한 Padding 형식을 지원하지 않습니다.";
			this.errorCode = "Error_0088";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		} catch (InvalidKeySpecException e) {
			this.errorMsg = this.classInfo + "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			this.errorCode = "Error_0094";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		} catch (Exception e) {
			this.errorMsg = this.classInfo + "대칭키 암호화 초기화 중 에러가 발생했습니다.";
			this.errorCode = "Error_00195";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}

		try {
			// Calls to update and doFinal depend on this init having succeeded.
			cipher.init(CipherUtil.ENCRYPT_MODE, secretKey); // 암호화 모드
		} catch (InvalidKeyException e) {
			this.errorMsg = this.classInfo + "올바르지 않은 형식의 대칭키 입니다.";
			this.errorCode = "Error_00196";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}
		
		return true;
	}

	/**
	 * <p> Method Name : encryptUpdate</p>
	 * <p> Description : Plain inputData를 암호화한다.
	 * </p>  
	 * @param inputData	암호화 할 데이터
	 * @return	암호화 한 데이터
	 */	
	public byte[] encryptUpdate(byte[] inputData) {
		
		try {
			// Only IllegalStateException is caught. A null inputData, or a cipher never created by
			// encryptInit, throws out of this method. The result may be shorter than the input
			// while a partial block stays buffered.
			return cipher.update(inputData, 0, inputData.length);
		} catch (IllegalStateException e) {
			this.errorMsg = this.classInfo + "암호화 초기화 과정이 정상적으로 수행되지 않았습니다.";
			this.errorCode = "Error_00197";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <p> Method Name : encryptFinal</p>
	 * <p> Description : 입력된 데이터를  Padding 한 뒤 모든 데이터를 암호화한다.
	 * </p>  
	 * @param inputData	암호화 할 데이터
	 * @return	암호화 한 데이터
	 */	
	public byte[] encryptFinal(byte[] inputData) {
		try {
			// The output includes PKCS5 padding up to SEED's 16-byte block. For example, 20 bytes
			// become 32, and 16 bytes also become 32 because a full pad block is added.
			return cipher.doFinal(inputData);
		} catch (IllegalStateException e) {
			this.errorMsg = this.classInfo + "암호화 초기화 과정이 정상적으로 수행되지 않았습니다.";
			this.errorCode = "Error_00197";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		} catch (IllegalBlockSizeException e) {
			this.errorMsg = this.classInfo + "암호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			this.errorCode = "Error_0096";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		} catch (BadPaddingException e) {
			this.errorMsg = this.classInfo + "암호화를 위한 패딩이 올바르지 않습니다.";
			this.errorCode = "Error_0097";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		}
	}
	
	/**
	 * <p> Method Name : encryptFinal</p>
	 * <p> Description : 설정된 데이터를 Padding 한 뒤 모든 데이터를 암호화한다.
	 * </p>  
	 * @return	암호화 한 데이터
	 */	
	public byte[] encryptFinal() {
		try {
			// This finishes with no new input: it flushes bytes buffered by encryptUpdate and
			// appends the padding.
			return cipher.doFinal(null, 0, 0);
		} catch (IllegalStateException e) {
			this.errorMsg = this.classInfo + "암호화 초기화 과정이 정상적으로 수행되지 않았습니다.";
			this.errorCode = "Error_00197";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		} catch (IllegalBlockSizeException e) {
			this.errorMsg = this.classInfo + "암호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			this.errorCode = "Error_0096";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		} catch (BadPaddingException e) {
			this.errorMsg = this.classInfo + "암호화를 위한 패딩이 올바르지 않습니다.";
			this.errorCode = "Error_0097";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <p> Method Name : getErrorMsg</p>
	 * <p> Description : 한국어 또는 영문의 Error Message를 반환한다.</p>
	 * @param langMode (1:Korean, 2:English)
	 * @return	Error Message (String)
	 */
	public String getErrorMsg(String langMode) {
		CommonLog msgUtil = new CommonLog();	
		// A null langMode throws NullPointerException.
		if(langMode.equals("1")) {
			return errorMsg;
		} else if(langMode.equals("2")) {
			return msgUtil.convertLogLang(errorCode, langMode);
		} else {
			return "1: Korean, 2: English Error Message return. language mode check.";
		}	
	}
	
	/**
	 * <p> Method Name : getErrorMsg</p>
	 * <p> Description : Error Message를 반환한다.</p>
	 * @return	Error Message (String)
	 */	
	public String getErrorMsg() {
		return errorMsg;
	}								

	
	/**
	 * <p> Method Name : decryptInit</p>
	 * <p> Description : 복호화를 위한 :<br/>
	 * 			Cipher를 초기화한다.
	 * </p>  
	 * @param key	대칭키 (byte[])
	 * @param privKey	사용하지 않음 (PrivateKey)
	 * @return	초기화 성공여부 (boolean)
	 */
	public boolean decryptInit(byte[] key, PrivateKey privKey) {
		try {
			// The cipher and key are built from key as in encryptInit.
			cipher = KICACipher.getInstance(transformation, provider);
			SecretKey secretKey = SecretKeyFactory.getInstance(algorithm, provider).generateSecret(new SecretKeySpec(key, algorithm));
			cipher.init(CipherUtil.DECRYPT_MODE, secretKey); // 복호화 모드
			return true;
		} catch (InvalidKeyException e) {
			this.errorMsg = "복호화를 위한 키가 올바르지 않습니다." ;
			this.errorCode = "Error_00100";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		} catch (Exception e) {
			this.errorMsg = e.toString();
			this.errorCode = "Error_00105";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/**
	 * <p> Method Name : decryptUpdate</p>
	 * <p> Description : 암호화된 데이터를 복호화한다.
	 * </p>  
	 * @param encryptData	암호화된 데이터
	 * @return	복호화한 데이터
	 */ 
	public byte[] decryptUpdate(byte[] encryptData) {
		byte[] result = null;

		try {
			// doFinal is used, so the whole ciphertext must be passed in one call. The field
			// secretKey is cleared only on success.
			result = cipher.doFinal(encryptData);
			secretKey = null;
		} catch (IllegalBlockSizeException e) {
			this.errorMsg = this.classInfo +"복호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			this.errorCode = "Error_00102";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		} catch (Exception e) {
			this.errorMsg = this.classInfo + e.toString() + " : 데이터 복호화에 실패했습니다.";
			this.errorCode = "Error_00105";
			this.stackTraceMsg = Debug.logException(e);
			return null;
		}

		return result;
	}
			
}
