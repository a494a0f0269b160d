/*
 * Encrypts and decrypts data with symmetric ciphers (SEED/CBC/PKCS5 by default, ARIA, or any name
 * the provider knows) and RSA, using the provider registered as "ZenveTia_advance". The
 * constructor fixes the algorithm. One of the encryptInit/decryptInit overloads then builds
 * `cipher` plus either a public/private key (RSA) or `secretKey` and `ivp` (symmetric). After
 * that, encryptUpdate/decryptUpdate run the data, re-initialising a symmetric cipher from those
 * fields before every call, and encryptFinal/decryptFinal clear the key and IV. Most methods
 * report failure by setting errorMsg, errorCode and stackTraceMsg and returning false or null
 * rather than throwing. Static helpers chain these calls for one-shot RSA with Base64, and for
 * strings keyed by a digest of JVM properties or host output. A separate init/update/doFinal group
 * delegates to kmCipher or kmRSACipher, picked by isSYMMETRY.
 */
package zenvetia.crypto.util;

import com.kica.km.api.KMCipher;
import com.kica.km.api.KMCryptoException;
import com.kica.km.api.KMPrivateKey;
import com.kica.km.api.KMRSACipher;
import com.kica.km.api.KMSecretKey;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.KICACipher;
import zenvetia.core.javax.crypto.NoSuchPaddingException;
import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactory;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.rsa.RSAPrivateCrtKey;
import zenvetia.crypto.asn1.Asn1Exception;

/**
 * 해당되는 모든 Algorithm을 다루는 Class
 * <pre>
 * (1) 여러종류의 알고리즘을 지원하는 암호화 기능. 
 * (2) 여러종류의 알고리즘을 지원하는 복호화 기능.
 * </pre>
 */
public class CipherUtil {

	/**
	 * Created by every init overload and null until one succeeds. Symmetric update methods re-run
	 * its init with the current secretKey/ivp, while RSA relies on the init done at setup.
	 */
	protected KICACipher cipher;
	/**
	 * Set by the symmetric init overloads and cleared by doFinal(). A symmetric update after
	 * doFinal() therefore fails until another init call.
	 */
	protected SecretKey secretKey;
	/**
	 * Null means the cipher is initialised without an IV. Only the (key, iv) overloads set it and
	 * only doFinal() clears it, so a value from an earlier (key, iv) call stays in effect across a
	 * later one-argument symmetric init.
	 */
	protected IvParameterSpec ivp = null;
	/**
	 * Compared by exact, case-sensitive equality against "RSA" and asymmetricAlgos. The
	 * structured-key path of encryptInitBySeed/decryptInit(byte[]) replaces it with the name
	 * decoded from the key.
	 */
	protected String algorithm;//모드 포함된 알고리즘명
	/**
	 * First "/" token of the algorithm, e.g. "SEED/CBC/PKCS5" gives "SEED". It names the
	 * SecretKeySpec and SecretKeyFactory and triggers the 16-byte SEED key check.
	 */
	protected String algName;
	/**
	 * Holds the most recent failure only. Success does not clear it, and some catch-all branches
	 * set the message without touching errorCode, so the code can belong to an earlier failure.
	 */
	protected String errorMsg;
	protected String errorCode = "Error";
	protected String stackTraceMsg;
	protected Debug debug;
	/**
	 * Exact algorithm names that take the public/private-key path. Every method scans this list
	 * with a loop instead of testing a single name.
	 */
	private final  String[] asymmetricAlgos		= {
		"RSA", "RSA-OAEPv2_1"
	};

	static {
		// Runs once when the class loads, before any getInstance call here. It registers the
		// provider, then finds it by a case-insensitive substring match on its toString() and adds
		// AES service mappings to it.
		ZenveTia.addProvider();
		Provider[] providerlist = Security.getProviders();
		Provider zenvetiaProvider = null;
		// Takes the first provider whose description contains the marker. When none matches, no
		// AES entries are added and AES lookups depend on whatever the provider already offers.
		for (int i = 0; i < providerlist.length; i++) {
			if ((providerlist[i].toString()).toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1) {
				zenvetiaProvider = providerlist[i];
				break;
			}
		}
		if(zenvetiaProvider != null){
			// These put calls map service names to implementation class names, which lets
			// getInstance("AES", provider) resolve to the listed classes.
			zenvetiaProvider.put("KeyGenerator.AES", "zenvetia.core.provider.cipher.AESKeyGenerator");
			zenvetiaProvider.put("SecretKeyFactory.AES", "zenvetia.core.provider.cipher.AESSecretKeyFactory");
			zenvetiaProvider.put("Cipher.AES", "zenvetia.core.provider.cipher.AES");
			zenvetiaProvider.put("AlgorithmParameters.AES/CBC", "zenvetia.core.provider.pbe.PBEParameters");
		}
	}

	/**
	 * 암호화시에 초기화를 위해서 상대방의 인증서를 Byte배열의 형태로 사용할 수 있도록 한다.
	 * 
	 * @param certificate
	 *            상대방의 서명용 인증서
	 * @return (ture, false) 초기화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean encryptInit(byte[] certificate) {

		boolean isAsymmetricAlgo = false;
		for( int i = 0 ; i < asymmetricAlgos.length ; i++){
			// Exact match only: "RSA/ECB/PKCS1" matches neither entry and is refused as symmetric.
			if( algorithm.equals(asymmetricAlgos[i]) ){
				isAsymmetricAlgo = true;
			}
			
		}
		
		// Refusing here leaves any previously built cipher untouched.
		if(!isAsymmetricAlgo){
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";

			return false;
		}
		
		try {

			// Parses the DER/encoded certificate bytes. A parse failure surfaces as
			// CertificateException and is reported as Error_0089.
			CertUtil cu = new CertUtil(certificate);

			PublicKey pubKey = cu.getPublicKey();
			
			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			if (algorithm.equals("RSA-OAEPv2_1")){
				// OAEP padding is set only for "RSA-OAEPv2_1". Plain "RSA" keeps the provider's
				// default padding.
				cipher.engineSetPadding("OAEP");
			}

			// This is the only init for RSA encryption, because encryptUpdate skips
			// re-initialising asymmetric ciphers and calls doFinal on the state set here.
			cipher.init(ENCRYPT_MODE, pubKey);

		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		} catch (CertificateException certEx) {

			errorMsg = "인증서에 관련된 에러가 발생했습니다.";
			errorCode = "Error_0089";
			stackTraceMsg = Debug.logException(certEx);

			return false;

		} catch (InvalidKeyException keyEx) {

			errorMsg = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(keyEx);

			return false;

		} catch (Exception e) {

			// Catch-all for anything the specific branches above miss, such as a null certificate
			// or runtime errors from CertUtil.
			errorMsg = "RSA 암호화를 위한 초기화에 실패했습니다.";
			errorCode = "Error_0091";
			stackTraceMsg = Debug.logException(e);

			return false;
		}

		return true;
	}

	/**
	 * 암호화시에 초기화를 위해서 상대방의 인증서를 CertUtil의 형태로 사용할 수 있도록 한다.
	 * 
	 * @param cu
	 *            상대방의 서명용 인증서 정보를 담고 있는 CertUtil
	 * 
	 * @return (ture, false) 초기화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean encryptInit(CertUtil cu) {
		// Same flow as the byte[] overload, without certificate parsing, so there is no
		// CertificateException branch.
		boolean isAsymmetricAlgo = false;
		for( int i = 0 ; i < asymmetricAlgos.length ; i++){
			if( algorithm.equals(asymmetricAlgos[i]) ){
				isAsymmetricAlgo = true;
			}
			
		}
		
		if(!isAsymmetricAlgo){
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";

			return false;
		}
		
		try {

			// A null cu throws NullPointerException here, which ends up in the catch-all as
			// Error_0091.
			PublicKey pubKey = cu.getPublicKey();
			
			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			if (algorithm.equals("RSA-OAEPv2_1")){
				cipher.engineSetPadding("OAEP");
			}

			cipher.init(ENCRYPT_MODE, pubKey);

		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		} catch (InvalidKeyException keyEx) {

			errorMsg = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(keyEx);

			return false;

		} catch (Exception e) {

			errorMsg = "RSA 암호화를 위한 초기화에 실패했습니다.";
			errorCode = "Error_0091";
			stackTraceMsg = Debug.logException(e);

			return false;
		}

		return true;
	}

	/**
	 * 대칭키 알고리즘에서 암호화를 위한 초기화를 수행한다.
	 * 
	 * @param seedKey
	 *            CipherUtil을 이용하여 생성한 seedKey
	 * @return (true, false) 초기화의 성공 여부
	 */
	public boolean encryptInitBySymetricKey(byte[] seedKey) {
		// Alias kept for callers; the behaviour is exactly encryptInitBySeed.
		return encryptInitBySeed(seedKey);
	}
	
	/**
	 * 대칭키 알고리즘에서 지정한 seedKey로 암호화를 위한 초기화를 수행한다.
	 * <pre>
	 * 지정하는 seedKey 의 byte 배열은 128 bit여야 한다.
	 * 20 바이트를 넘는 seedKey는 알고리즘 정보와 IV를 포함한 구조화된 키로 해석한다.
	 * </pre>
	 * @param seedKey 지정하고자 하는 seedKey
	 * 
	 * @return boolean - (true, false)
	 */
	public boolean encryptInitBySeed(byte[] seedKey) {

		// Only the exact name "RSA" is refused here; other names continue to the symmetric setup.
		if (algorithm.equals("RSA")) {
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";

			return false;
		}

		try {
			// Keys of at most 20 bytes are used raw. For example, the 16 random bytes returned by
			// encryptInit() take this branch, and a null seedKey throws NullPointerException here,
			// reported as Error_0093.
			if(seedKey.length <= 20) {
				cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
				// The factory turns the raw spec into the provider's key object. ivp is not
				// touched, so the cipher is later initialised with whatever IV is already stored.
				KeySpec keySpec = new SecretKeySpec(seedKey, algName);

				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
				secretKey = keyFactory.generateSecret(keySpec);
			}else {
				// Longer keys are decoded as a structured key that carries an algorithm code, an
				// IV and the key itself, and algorithm/algName are replaced with the decoded name.
				StructureKeyUtil structureKeyUtil = new StructureKeyUtil();
				// Saved so the fallback below can restore the configured algorithm if decoding
				// fails.
				String tmpalgorithm = algorithm;
				algorithm = structureKeyUtil.algorithmCode2AlgorithmName(seedKey);
				StringTokenizer st = null;
				try {
					st = new StringTokenizer(algorithm, "/");
					algName = st.nextToken();

					byte[] iv = structureKeyUtil.getIv(seedKey);
					byte[] key = structureKeyUtil.getSymetricKey(seedKey);
					// Hands off to encryptInit(key, iv), which stores the decoded IV and builds
					// the cipher. Its boolean is returned as is.
					return encryptInit(key, iv);
				}catch(Exception e) {
					// Any decoding failure falls back to using the whole seedKey as a raw key
					// under the configured algorithm. Exceptions thrown by this fallback reach the
					// outer catches.
					algorithm = tmpalgorithm;
					cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
					KeySpec keySpec = new SecretKeySpec(seedKey, algName);
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
					secretKey = keyFactory.generateSecret(keySpec);
				}
			}
		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (InvalidKeySpecException specEx) {

			errorMsg = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(specEx);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		} catch (Exception e) {

			// Catch-all, also reached when algorithmCode2AlgorithmName throws before the inner
			// try, with the algorithm field possibly already reassigned.
			errorMsg = "잘못된 대칭키 입니다. 키길이가 잘못되었거나 null입니다.";
			errorCode = "Error_0093";
			stackTraceMsg = Debug.logException(e);

			return false;
		}
		
		return true;

	}

	/**
	 * 대칭키 알고리즘에서 암호화를 위한 초기화를 수행한다.
	 * 
	 * @param seedKey
	 *            대칭키 알고리즘을 사용하기 위한 대칭키
	 * @param iv
	 *            IvParameterSpec 에서 사용할 IV(초기 벡터) 정보
	 * 
	 * @return (true, false) 초기화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean encryptInit(byte[] seedKey, byte[] iv) {

		// The RSA test runs before ivp is assigned, so a refused call leaves the stored IV
		// unchanged.
		if (algorithm.equals("RSA")) {
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";

			return false;
		}

		// Assigned before the try, so the new IV stays stored even if building the key below
		// fails.
		ivp = new IvParameterSpec(iv);

		// Only these four checked exceptions are caught. Runtime errors, for example from a null
		// key, propagate to the caller.
		try {
			
			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);

		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (InvalidKeySpecException specEx) {

			errorMsg = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(specEx);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		}

		return true;

	}

	/**
	 * 대칭키 알고리즘을 위한 대칭키를 생성하여 암호화를 위한 초기화를 수행한다.
	 * 
	 * @return seedKey 생성된 대칭키를 반환한다.
	 */
	public byte[] encryptInit() {

		if (algorithm.equals("RSA")) {
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";

			return null;
		}

		byte[] seedKey = null;
		// The fixed seed is used only when the static OldDefaultSeedOp flag is true, and it is
		// false as declared.
		if (OldDefaultSeedOp) {
			String seed = "0123456789012345";
			seedKey = seed.getBytes();
		}
		else {
			// A fresh 16-byte key per call. Sixteen bytes is also what the SEED check in the
			// update methods demands.
			seedKey = RandomUtil.genRand(16);
		}

		try {

			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);

		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return null;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return null;

		} catch (InvalidKeySpecException specEx) {

			errorMsg = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(specEx);

			return null;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return null;
		}

		// The caller must keep this key to decrypt later, for example via decryptInit(byte[]). No
		// IV is set, so encryption uses no IV unless one is left in ivp.
		return seedKey;

	}

	/**
	 * 데이터를 암호화 한다.
	 * 
	 * @param data
	 *            암호화 하려는 데이터
	 * @return byte[] 암호화 된 데이터를 반환한다.
	 */
	public byte[] encryptUpdate(byte[] data) {

		byte[] encData = null;

		// Guards against use before any init. The SEED check below also needs secretKey, which a
		// symmetric init provides.
		if (cipher == null) {

			errorMsg = "암호화 모듈 초기화가 수행되지 않았습니다.";
			errorCode = "Error_0095";

			return null;
		}

		try {
			// A SEED key whose encoded form is not exactly 16 bytes is rejected as Error_0090 even
			// if the factory accepted it. For example, a 20-byte key passes the raw-key path in
			// init but fails here.
			if (algName.equals("SEED")) {
				if (secretKey.getEncoded().length != 16) {
					throw new InvalidKeyException();
				}
			}
			boolean isAsymmetricAlgo = false;
			
			for( int i = 0 ; i < asymmetricAlgos.length ; i++){
				if( algorithm.equals(asymmetricAlgos[i]) ){
					isAsymmetricAlgo = true;
				}
				
			}
			// Symmetric ciphers are re-initialised on every call, so each call is a complete
			// operation that does not depend on earlier calls. RSA keeps the init done in
			// encryptInit.
			if(!isAsymmetricAlgo){
				if (ivp == null) {
					cipher.init(ENCRYPT_MODE, secretKey);
				} else {
					cipher.init(ENCRYPT_MODE, secretKey, ivp);
				}
			}

			// The whole array is processed in one doFinal. For RSA the data must fit within what
			// the key size and padding allow.
			encData = cipher.doFinal(data);

		} catch (IllegalBlockSizeException blockSizeEx) {

			errorMsg = "암호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			errorCode = "Error_0096";
			stackTraceMsg = Debug.logException(blockSizeEx);

			return null;

		} catch (BadPaddingException padEx) {

			errorMsg = "암호화를 위한 패딩이 올바르지 않습니다.";
			errorCode = "Error_0097";
			stackTraceMsg = Debug.logException(padEx);

			return null;

		} catch (InvalidKeyException keyEx) {

			errorMsg = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(keyEx);

			return null;

		} catch (InvalidAlgorithmParameterException paramEx) {

			errorMsg = "암호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_0098";
			stackTraceMsg = Debug.logException(paramEx);

			return null;

		} catch (ArrayIndexOutOfBoundsException indexEx) {

			errorMsg = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(indexEx);

			return null;

		} catch (Exception e) {

			// The exception's own text is prefixed so the cause shows in errorMsg.
			errorMsg = e.toString() + " : 데이터 암호화에 실패 했습니다.";
			errorCode = "Error_0099";
			stackTraceMsg = Debug.logException(e);

			return null;
		}

		return encData;
	}

	/**
	 * 데이터를 암호화 하여 지정된 파일명으로 생성한다.
	 * 
	 * @param is
	 *            암호화 하려는 데이터의 InputStream
	 * @param encFileName
	 *            암호화 하여 저장할 파일명을 지정한다.
	 * @return boolean 파일 암호화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean encryptUpdate( InputStream is, String encFileName )
	throws Exception
	{

		FileOutputStream fileOutput = null;
		try {
			
			// Creates or truncates the target file. The input stream is not closed here; the
			// caller owns it.
			fileOutput = new FileOutputStream(encFileName);
			return encryptUpdate( is, fileOutput );
			
		} catch(FileNotFoundException fileEx) {
			
			// Only errorMsg is set on these paths, so errorCode keeps its previous value.
			errorMsg = fileEx.toString();
			return false;
			
		} catch(Exception e) {
			
			errorMsg = e.toString();
			return false;
			
		} finally {
			// The file is closed even when encryption fails, leaving a partial or empty file
			// behind. IOException on close is ignored.
			try {
				if( fileOutput != null )
					fileOutput.close();
			}
			catch( IOException ex ) {}
		}

	}
	
	/**
	 * 데이터를 암호화 하여 지정한 OutputStream으로 출력한다.
	 * 
	 * @param is
	 *            암호화 하려는 데이터의 InputStream
	 * @param out
	 *            암호화된 데이터를 출력할 OutputStream 
	 * @return 암호화의 성공 여부
	 * @throws Exception
	 */
	public boolean encryptUpdate( InputStream is, OutputStream out)
	throws Exception
	{

		// Same validation and re-initialisation as the byte[] variant, but failures here return
		// false instead of null.
		if (cipher == null) {

			errorMsg = "암호화 모듈 초기화가 수행되지 않았습니다.";
			errorCode = "Error_0095";

			return false;
		}

		try {
			if (algName.equals("SEED")) {
				if (secretKey.getEncoded().length != 16) {
					throw new InvalidKeyException();
				}
			}
			
			boolean isAsymmetricAlgo = false;
			
			for( int i = 0 ; i < asymmetricAlgos.length ; i++){
				if( algorithm.equals(asymmetricAlgos[i]) ){
					isAsymmetricAlgo = true;
				}
				
			}
			if(!isAsymmetricAlgo){
				if (ivp == null) {
					cipher.init(ENCRYPT_MODE, secretKey);
				} else {
					cipher.init(ENCRYPT_MODE, secretKey, ivp);
				}
			}
			
		} catch(InvalidKeyException keyEx) {

			errorMsg = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(keyEx);

			return false;

		} catch(InvalidAlgorithmParameterException paramEx) {

			errorMsg = "암호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_0098";
			stackTraceMsg = Debug.logException(paramEx);

			return false;

		} catch(ArrayIndexOutOfBoundsException indexEx) {
			
			errorMsg = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(indexEx);
			
			return false;
		
		} catch(Exception e) {

			errorMsg = e.toString() + " : 데이터 암호화에 실패 했습니다.";
			errorCode = "Error_0099";
			stackTraceMsg = Debug.logException(e);

			return false;
		}
		
		// Plaintext is processed in 1024-byte chunks. decryptUpdate(InputStream, String) reads
		// 1024 plus the block size to line up with the ciphertext chunks this loop writes.
		int length = 1024;
		byte[] readBuffer = new byte[ length ];
		int readLength = 0;
		
		try {
			
			// readNBytes blocks until it has the full length or reaches end of stream, so every
			// chunk except the last is exactly 1024 bytes. It returns 0 at end of stream, which
			// ends the loop.
			while( ( readLength = is.readNBytes( readBuffer, 0, length ) ) > 0 ) {
				
				// Each chunk is finished separately with its own padding. With a 16-byte block and
				// PKCS5 padding, a full 1024-byte chunk becomes 1040 bytes because a whole padding
				// block is added.
				byte[] encbyte = cipher.doFinal(readBuffer, 0, readLength);
				out.write( encbyte );
			}

			// Flushes but does not close out; closing stays with the caller.
			out.flush();
			
		} catch( IllegalStateException e ) {
			// Stream and cipher errors are rethrown unchanged, unlike the init failures above,
			// which return false.
			throw e;
		} catch( IOException e ) {
			throw e;
		} catch( Exception e ) {
			throw e;
		}
		
		return true;
	}

	/**
	 * 데이터 암호화에 대한 처리를 마무리 한다.
	 * 
	 */
	public void encryptFinal() {

		// Drops the key and IV but keeps cipher, so a later symmetric encryptUpdate passes the
		// null check and then fails at init until a new init call.
		doFinal();
	}

	/**
	 * 비대칭키 알고리즘에서 복호화를 위한 초기화를 수행한다.
	 * 
	 * @param privKey
	 *            복호화에 사용될 개인키를 파라미터로 받는다.
	 * @return (true, false) 초기화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean decryptInit(PrivateKey privKey) {
		boolean isAsymmetricAlgo = false;
		
		for( int i = 0 ; i < asymmetricAlgos.length ; i++){
			if( algorithm.equals(asymmetricAlgos[i]) ){
				isAsymmetricAlgo = true;
			}
			
		}
		
		if(!isAsymmetricAlgo){
			
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";

			return false;
		}
		
		try {
			
			// The private key is supplied ready to use, so no key parsing errors can occur here.
			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			if (algorithm.equals("RSA-OAEPv2_1")){
				cipher.engineSetPadding("OAEP");
			}
			
			cipher.init(DECRYPT_MODE, privKey);

		} catch (InvalidKeyException keyEx) {

			errorMsg = "복호화를 위한 키가 올바르지 않습니다.";
			// Decryption failures use a separate code range from the encryption messages.
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(keyEx);

			return false;

		} catch (Exception e) {

			// Only the message is recorded here. errorCode keeps whatever it held before.
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);

			return false;
		}

		return true;

	}

	/**
	 * 비대칭키 알고리즘에서 복호화를 위한 초기화를 수행한다.
	 * 
	 * @param encKeyBytes
	 *            암호화된 개인키설정 정보를 파라미터로 받는다.
	 * @param passwd
	 *            암호화된 개인키의 비밀번호 정보를 파라미터로 받는다.
	 * @return (true, false) 초기화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean decryptInit(byte[] encKeyBytes, String passwd) {

		boolean isAsymmetricAlgo = false;
		
		for( int i = 0 ; i < asymmetricAlgos.length ; i++){
			if( algorithm.equals(asymmetricAlgos[i]) ){
				isAsymmetricAlgo = true;
			}
			
		}
		
		if(!isAsymmetricAlgo){
			
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";

			return false;
		}
		
		try {
			
			// Parses the encrypted private-key bytes and decrypts them with passwd. Base64, ASN.1
			// and key-spec failures from this step map to the codes below.
			KeyUtil ku = new KeyUtil(encKeyBytes);
			PrivateKey privKey = ku.getPrivateKey(passwd);

			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			
			// Padding must match the encrypting side: OAEP only for "RSA-OAEPv2_1".
			if (algorithm.equals("RSA-OAEPv2_1")){
				cipher.engineSetPadding("OAEP");
			}
				
			cipher.init(DECRYPT_MODE, privKey);

		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (InvalidKeySpecException specEx) {

			errorMsg = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(specEx);

			return false;

		} catch (InvalidBase64Exception base64Ex) {

			errorMsg = "Base64 인코딩이 잘못되었습니다.";
			errorCode = "Error_00101";
			stackTraceMsg = Debug.logException(base64Ex);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		} catch (Asn1Exception asn1Ex) {

			errorMsg = "잘못된 개인키 형식 입니다.";
			errorCode = "Error_00118";
			stackTraceMsg = Debug.logException(asn1Ex);

			return false;

		} catch (InvalidKeyException keyEx) {

			errorMsg = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(keyEx);

			return false;

		} catch (Exception e) {

			// Other failures, such as a wrong password thrown as an unlisted exception, record
			// only the message and leave errorCode as it was.
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);

			return false;
		}

		return true;

	}

	/**
	 * 대칭키 알고리즘에서 복호화를 위한 초기화를 수행한다.
	 * 
	 * @param seedKey
	 *            대칭키 알고리즘을 사용하기 위한 대칭키
	 * @return (true, false) 초기화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean decryptInit(byte[] seedKey) {

		// Mirrors encryptInitBySeed: keys of at most 20 bytes are raw, longer ones are decoded as
		// structured keys, and decoding failures fall back to the raw bytes under the configured
		// algorithm.
		if (algorithm.equals("RSA")) {
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";

			return false;
		}

		try {
			if(seedKey.length <= 20) {
				cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
				KeySpec keySpec = new SecretKeySpec(seedKey, algName);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
				secretKey = keyFactory.generateSecret(keySpec);
			}else {
				
				StructureKeyUtil structureKeyUtil = new StructureKeyUtil();
				String tmpalgorithm = algorithm;
				algorithm = structureKeyUtil.algorithmCode2AlgorithmName(seedKey);
				StringTokenizer st = null;
				try {
					st = new StringTokenizer(algorithm, "/");
					algName = st.nextToken();

					byte[] iv = structureKeyUtil.getIv(seedKey);
					byte[] key = structureKeyUtil.getSymetricKey(seedKey);
					// The decoded IV goes through decryptInit(key, iv), so ivp matches what a
					// structured-key encryption stored.
					return decryptInit(key, iv);
				}catch(Exception e) {
					algorithm = tmpalgorithm;
					cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
					KeySpec keySpec = new SecretKeySpec(seedKey, algName);
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
					secretKey = keyFactory.generateSecret(keySpec);
				}
			}
			
		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (InvalidKeySpecException specEx) {

			errorMsg = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(specEx);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		} catch (Exception e) {

			errorMsg = "잘못된 대칭키 입니다. 키길이가 잘못되었거나 null입니다.";
			errorCode = "Error_0093";
			stackTraceMsg = Debug.logException(e);

			return false;
		}
		
		return true;

	}

	/**
	 * 대칭키 알고리즘에서 복호화를 위한 초기화를 수행한다.
	 * 
	 * @param seedKey
	 *            대칭키 알고리즘을 사용하기 위한 대칭키
	 * @param iv
	 *            IvParameterSpec 에서 사용할 IV(초기 벡터) 정보
	 * 
	 * @return (true, false) 초기화의 성공 여부
	 */
	public boolean decryptInit(byte[] seedKey, byte[] iv) {
		// Stored before the RSA test, so even a refused call replaces the IV used by later
		// symmetric updates.
		ivp = new IvParameterSpec(iv);

		if (algorithm.equals("RSA")) {
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";

			return false;
		}

		try {
			
			// As on the encryption side, anything other than these checked exceptions propagates
			// to the caller.
			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);

		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (InvalidKeySpecException specEx) {

			errorMsg = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(specEx);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		}

		return true;

	}

	/**
	 * 대칭키 알고리즘에서 복호화를 위한 초기화를 수행한다.
	 * 
	 * @return (true, false) 초기화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean decryptInit() {

		if (algorithm.equals("RSA")) {
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";

			return false;
		}

		// Builds the key the same way as encryptInit(), but this method returns only a boolean, so
		// the generated key stays in secretKey and is not handed to the caller.
		byte[] seedKey = null;
		if (OldDefaultSeedOp) {
			String seed = "0123456789012345";
			seedKey = seed.getBytes();
		}
		else {
			seedKey = RandomUtil.genRand(16);
		}

		try {

			cipher = KICACipher.getInstance(algorithm, "ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, "ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);

		} catch (NoSuchAlgorithmException algEx) {

			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(algEx);

			return false;

		} catch (NoSuchProviderException providerEx) {

			errorMsg = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(providerEx);

			return false;

		} catch (InvalidKeySpecException specEx) {

			errorMsg = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(specEx);

			return false;

		} catch (NoSuchPaddingException paddingEx) {

			errorMsg = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(paddingEx);

			return false;

		}

		return true;

	}
	
	/**
	 * 데이터를 복호화 한다.
	 * 
	 * @param encData
	 *            복호화 하려는 데이터
	 * @return byte[] 복호화 된 데이터를 반환한다.
	 */
	public byte[] decryptUpdate(byte[] encData) {

		// There is no cipher null check here. If cipher is null the init or doFinal call throws
		// NullPointerException, which the catch-all reports as Error_00105.
		byte[] data = null;

		try {
			// Same 16-byte rule for SEED as in encryptUpdate, so keys accepted for encryption are
			// accepted here too.
			if (algName.equals("SEED")) {
				if (secretKey.getEncoded().length != 16) {
					throw new InvalidKeyException();
				}
			}
			boolean isAsymmetricAlgo = false;
			
			for( int i = 0 ; i < asymmetricAlgos.length ; i++){
				if( algorithm.equals(asymmetricAlgos[i]) ){
					isAsymmetricAlgo = true;
				}
				
			}
			// Symmetric ciphers are re-initialised in decrypt mode with the stored key and IV
			// before each call. RSA uses the state from decryptInit.
			if(!isAsymmetricAlgo){
				if (ivp == null) {
					cipher.init(DECRYPT_MODE, secretKey);
				} else {
					cipher.init(DECRYPT_MODE, secretKey, ivp);
				}
			}

			data = cipher.doFinal(encData);

		} catch (IllegalBlockSizeException blockSizeEx) {

			errorMsg = "복호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			errorCode = "Error_00102";
			stackTraceMsg = Debug.logException(blockSizeEx);

			return null;

		} catch (BadPaddingException padEx) {

			// For RSA, a padding failure usually means the private key does not pair with the
			// public key used to encrypt.
			errorMsg = "개인키와 공개키가 일치하는지 확인해 주십시요.";
			errorCode = "Error_00103";
			stackTraceMsg = Debug.logException(padEx);

			return null;

		} catch (InvalidKeyException keyEx) {

			errorMsg = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(keyEx);

			return null;

		} catch (InvalidAlgorithmParameterException paramEx) {

			errorMsg = "복호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_00104";
			stackTraceMsg = Debug.logException(paramEx);

			return null;

		} catch (ArrayIndexOutOfBoundsException indexEx) {

			errorMsg = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(indexEx);

			return null;

		} catch (Exception e) {

			errorMsg = e.toString() + " : 데이터 복호화에 실패했습니다.";
			errorCode = "Error_00105";
			stackTraceMsg = Debug.logException(e);

			return null;
		}

		return data;

	}

	/**
	 * 데이터를 복호화 하여 지정된 파일명으로 생성한다.
	 * 
	 * @param is
	 *            암복호화 하려는 데이터의 InputStream
	 * 
	 * @param decFileName
	 *            복호화 하여 저장할 파일명을 지정한다.
	 *            
	 * @return boolean 파일 복호화의 성공 여부를 Boolean 값으로 반환한다.
	 */
	public boolean decryptUpdate( InputStream is, String decFileName )
	throws Exception
	{
		
		// Unlike encryptUpdate(InputStream, String), the file is opened only after the cipher is
		// ready, so an init failure creates no output file.
		try {
			
			if (algName.equals("SEED")) {
				if (secretKey.getEncoded().length != 16) {
					throw new InvalidKeyException();
				}
			}
			
			boolean isAsymmetricAlgo = false;
			
			for( int i = 0 ; i < asymmetricAlgos.length ; i++){
				if( algorithm.equals(asymmetricAlgos[i]) ){
					isAsymmetricAlgo = true;
				}
				
			}
			if(!isAsymmetricAlgo){
				if (ivp == null) {
					cipher.init(DECRYPT_MODE, secretKey);
				} else {
					cipher.init(DECRYPT_MODE, secretKey, ivp);
				}
			}
			
		} catch(InvalidKeyException keyEx) {

			errorMsg = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(keyEx);

			return false;

		} catch(InvalidAlgorithmParameterException paramEx) {

			errorMsg = "복호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_00104";
			stackTraceMsg = Debug.logException(paramEx);

			return false;

		} catch(ArrayIndexOutOfBoundsException indexEx) {
			
			errorMsg = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(indexEx);
			
			return false;
		
		} catch(Exception e) {

			errorMsg = e.toString() + " : 데이터 복호화에 실패했습니다.";
			errorCode = "Error_00105";
			stackTraceMsg = Debug.logException(e);

			return false;
		}
		
		// 암호화 블록 단위(1024)에 패딩 한 블록(알고리즘의 블록 크기)을 더한 크기
		int length = 1024 + cipher.getBlockSize();
		// With a 16-byte block this is 1040 bytes, exactly one padded ciphertext chunk produced
		// from a full 1024-byte plaintext chunk.
		byte[] readBuffer = new byte[ length ];
		int readLength = 0;
		FileOutputStream fileoutput = null;
		
		try {
			
			fileoutput = new FileOutputStream(decFileName);
			
			// readNBytes fills the buffer except at end of stream, so chunk boundaries match the
			// encryption side as long as the ciphertext bytes are unchanged.
			while( ( readLength = is.readNBytes( readBuffer, 0, length ) ) > 0 ) {
				
					// Each chunk is decrypted and unpadded independently, matching the per-chunk
					// doFinal used when encrypting.
					byte[] decbyte = cipher.doFinal(readBuffer, 0, readLength);
				fileoutput.write( decbyte );
			}
			fileoutput.flush();
			
			
		} catch( IllegalStateException e ) {
			// Errors during streaming return false with only errorMsg set, instead of being
			// rethrown as in the encrypt stream variant.
			errorMsg = e.toString();
			return false;
		} catch( IOException e ) {
			errorMsg = e.toString();
			return false;
		} catch( Exception e ) {
			errorMsg = e.toString();
			return false;
		} finally {
			
			// Both streams are closed here, including the caller's input stream. The encrypt
			// variants leave the input open.
			try { if(fileoutput != null) fileoutput.close(); } catch (Exception e) {e.printStackTrace();}
			try { if(is != null) is.close(); } catch (Exception e) {e.printStackTrace();}
		}
		
		return true;
		
	}

	/**
	 * 데이터 복호화에 대한 처리를 마무리 한다.
	 * 
	 */
	public void decryptFinal() {

		doFinal();
	}

	/**
	 * 대칭키 정보와 IV 정보를 null 로 초기화 한다.
	 * 
	 */
	public void doFinal() {
		// Only the symmetric key and IV are cleared. cipher, the RSA key inside it and the KM
		// objects stay as they are.
		secretKey = null;
		ivp = null;
	}

	/**
	 * 암호화된 개인키와 비밀번호 정보를 이용하여 RSA 복호화를 수행한다.
	 * 
	 * @param encKeyBytes
	 *            암호화된 개인키
	 * @param passwd
	 *            개인키 비밀번호
	 * @param b64EncData
	 *            Base64로 인코딩된 RSA 암호문
	 * @return byte[] 복호화된 데이터
	 */
	public static byte[] decryptRSA(byte[] encKeyBytes, String passwd,
			String b64EncData) {

		byte[] encData;
		
		try {

			// Malformed Base64 returns null before any key work.
			encData = Base64Util.decode(b64EncData);

		} catch (InvalidBase64Exception base64Ex) {
			
			return null;
		}

		// A fresh instance per call keeps the error state and cipher local to this call.
		CipherUtil cu = new CipherUtil( "RSA" );

		// The boolean result is not checked. When init fails, cipher stays null and decryptUpdate
		// returns null through its catch-all, so callers see null for both kinds of failure.
		cu.decryptInit(encKeyBytes, passwd);

		byte[] data = cu.decryptUpdate(encData);

		cu.decryptFinal();

		return data;
	}
	
	/**
	 * 암호화된 개인키 binary를 이용하여 RSA 복호화를 수행한다.(password 환경변수 암호화 사용)
	 * 
	 * @param encKeyBytes
	 *            암호화된 개인키 binary
	 * @param encpasswd
	 *            개인키 비밀번호(환경변수 암호화)
	 * @param b64EncData
	 *            Base64로 인코딩된 RSA 암호문
	 * @return byte[] 복호화된 데이터
	 */
	public static byte[] decryptEncPassRSA(byte[] encKeyBytes, String encpasswd,
			String b64EncData) {

		byte[] encData;
		
		try {
			encData = Base64Util.decode(b64EncData);   
		} catch (InvalidBase64Exception base64Ex) {			
			return null;
		}

		CipherUtil cu = new CipherUtil( "RSA" );

		String passwd = "";
		try{
			// The password is stored encrypted with the host-derived key from envEncrypt. Any
			// failure to recover it, including a null result turned into an exception, returns
			// null.
			passwd = CipherUtil.envDecrypt(encpasswd);			
		}catch(Exception e){
			return null;
		}

		// An empty recovered password is treated as failure rather than passed to key decryption.
		if( passwd.equals("") )
		{
			return null;
		}

		cu.decryptInit(encKeyBytes, passwd);

		byte[] data = cu.decryptUpdate(encData);

		cu.decryptFinal();

		return data;
	}

	/**
	 * RSA 암호화를 수행한다.
	 * 
	 * @param certBytes
	 *            수신자의 인증서
	 * @param data
	 *            RSA 암호화를 수행할 데이터
	 * @return String Base64로 인코딩된 데이터
	 */
	public static String encryptRSA(byte[] certBytes, byte[] data) {

		CipherUtil cu = new CipherUtil("RSA");
		// Initialisation failure returns null before encryptUpdate runs.
		if (!cu.encryptInit(certBytes)) {
			return null;
		}

		byte[] encData = cu.encryptUpdate(data);

		cu.encryptFinal();

		// The ciphertext is Base64-encoded so it can travel as text. decryptRSA expects this same
		// encoding.
		return Base64Util.encode(encData);
	}
	
	/**
	 * RSA 암호화를 수행한다.
	 * 
	 * @param certUtil
	 *            수신자의 인증서를 담고 있는 CertUtil
	 * @param data
	 *            RSA 암호화를 수행할 데이터
	 * @return String Base64로 인코딩된 데이터
	 */
	public static String encryptRSA(CertUtil certUtil, byte[] data) {

		CipherUtil cu = new CipherUtil("RSA");
		cu.encryptInit(certUtil);

		byte[] encData = cu.encryptUpdate(data);

		cu.encryptFinal();

		return Base64Util.encode(encData);
	}
	
	/**
	 * 개인키 정보 바이트열을 이용하여 RSA 복호화를 수행한다.
	 * 
	 * @param keyBytes
	 *            개인키 바이트 열
	 * @param b64EncData
	 * 			  Base64로 인코딩된 RSA 암호문
	 * @return byte[] 복호화된 데이터
	 */
	public static byte[] decryptRSA(byte[] keyBytes, String b64EncData) {
		
		byte[] encData;
		
		try {
			
			encData = Base64Util.decode(b64EncData);

		} catch (InvalidBase64Exception base64Ex) {
			base64Ex.printStackTrace();
			return null;
		}
		
		PrivateKey pkey = null;
		try {
			// The key bytes are parsed directly as an unencrypted RSA CRT private key. This catch
			// uses the core package's Asn1Exception, not the one imported at the top.
			pkey = new RSAPrivateCrtKey(keyBytes);
		} catch (zenvetia.core.crypto.asn1.Asn1Exception asn1Ex) {
			asn1Ex.printStackTrace();
			return null;
		}
		
        CipherUtil cu = new CipherUtil( "RSA" );

        // RSA instances skip re-init in decryptUpdate, so this call alone sets the decryption key.
        cu.decryptInit(pkey);

		byte[] data = cu.decryptUpdate(encData);

		cu.decryptFinal();

		return data;
	}
	
	/**
	 * 문자열 데이터를 암호화한다.
	 * @param plain 암호화할 문자열
	 */
	public static String encryptString(String plain) 
	{		
		// The key material is a concatenation of JVM and OS properties. An absent property is
		// appended as the text "null", so decryptString succeeds only on a JVM whose values match
		// exactly, in this same order.
		Properties p = System.getProperties();   
		StringBuffer sb = new StringBuffer();
		sb.append(p.getProperty("java.vm.vendor"));
		sb.append(p.getProperty("java.vendor.url"));
		sb.append(p.getProperty("path.separator"));
		sb.append(p.getProperty("file.encoding.pkg"));
		sb.append(p.getProperty("user.country"));
		sb.append(p.getProperty("java.awt.graphicsenv"));
		sb.append(p.getProperty("os.arch"));
		sb.append(p.getProperty("java.vm.specification.vendor"));
		sb.append(p.getProperty("os.name"));
		sb.append(TimeZone.getDefault().getID()); // not user.timezone: the JVM sets it at its first date use
		sb.append(p.getProperty("file.encoding"));
		sb.append(p.getProperty("sun.arch.data.model"));
		sb.append(p.getProperty("java.specification.vendor"));
		sb.append(p.getProperty("user.language"));
		sb.append(p.getProperty("awt.toolkit"));
		sb.append(p.getProperty("java.vm.info"));
		sb.append(p.getProperty("java.vendor"));
		sb.append(p.getProperty("sun.cpu.endian"));
		sb.append(p.getProperty("sun.io.unicode.encoding"));
		sb.append(p.getProperty("sun.cpu.isalist"));	
		String prop = sb.toString();

		byte[] seedKey = null;
		try
		{
			// MD5 yields 16 bytes, which take the raw-key path in encryptInitBySeed and meet the
			// 16-byte SEED check.
			MDUtil md = new MDUtil( "MD5" );
			md.update( prop.getBytes() );
			seedKey = md.digest();
		}
		catch( Exception e )
		{
			return null;
		}

		// The default constructor gives SEED/CBC/PKCS5. No IV is set, so the cipher is initialised
		// without one.
		CipherUtil cu = new CipherUtil();

		if (OldDefaultSeedOp) {
			seedKey = null;
			String seed = "0123456789012345";
			seedKey = seed.getBytes();
		}

		byte[] encBytes = null;
		cu.encryptInitBySeed( seedKey );
		// Uses the platform default charset. decryptString rebuilds the text with the same
		// default, so both sides must share it.
		encBytes = cu.encryptUpdate( plain.getBytes() );
		cu = null;		
			
		return Base64Util.encode( encBytes );
	}
	
	/**
	 * 문자열 데이터를 암호 복호화한다.
	 * @param enc Base64로 인코딩된 암호문
	 */
	public static String decryptString(String enc) 
	{
		// Must append exactly the same properties in the same order as encryptString, or the
		// derived key and the decryption both fail.
		Properties p = System.getProperties();   
		StringBuffer sb = new StringBuffer();
		sb.append(p.getProperty("java.vm.vendor"));
		sb.append(p.getProperty("java.vendor.url"));
		sb.append(p.getProperty("path.separator"));
		sb.append(p.getProperty("file.encoding.pkg"));
		sb.append(p.getProperty("user.country"));
		sb.append(p.getProperty("java.awt.graphicsenv"));
		sb.append(p.getProperty("os.arch"));
		sb.append(p.getProperty("java.vm.specification.vendor"));
		sb.append(p.getProperty("os.name"));
		sb.append(TimeZone.getDefault().getID()); // not user.timezone: the JVM sets it at its first date use
		sb.append(p.getProperty("file.encoding"));
		sb.append(p.getProperty("sun.arch.data.model"));
		sb.append(p.getProperty("java.specification.vendor"));
		sb.append(p.getProperty("user.language"));
		sb.append(p.getProperty("awt.toolkit"));
		sb.append(p.getProperty("java.vm.info"));
		sb.append(p.getProperty("java.vendor"));
		sb.append(p.getProperty("sun.cpu.endian"));
		sb.append(p.getProperty("sun.io.unicode.encoding"));
		sb.append(p.getProperty("sun.cpu.isalist"));	
		String prop = sb.toString();

		byte[] seedKey = null;
		try
		{
			MDUtil md = new MDUtil( "MD5" );
			md.update( prop.getBytes() );
			seedKey = md.digest();
		}
		catch( Exception e )
		{
			return null;
		}

		CipherUtil cu = new CipherUtil();

		byte[] encBytes;
		try {
			if (OldDefaultSeedOp) {
				seedKey = null;
				String seed = "0123456789012345";
				seedKey = seed.getBytes();
			}
			
			// Base64 is decoded before decryptInit, so malformed input returns null without
			// touching the cipher.
			encBytes = Base64Util.decode( enc );

			cu.decryptInit(seedKey);
			encBytes = cu.decryptUpdate(encBytes);
			cu = null;
		}
		catch( InvalidBase64Exception base64Ex ) {
			return null;
		} catch( Exception e ) {
			return null;
		}
		// decryptUpdate reports failures as null, for example a wrong key showing up as a padding
		// error, and that becomes a null result here.
		if (encBytes == null) {
			return null;
		}
		return new String( encBytes );
	}
	
	/**
	 * 환경변수 암호화
	 * 시스템 고유 정보로부터 만든 키로 암호화 한다.
	 * @param s 암호화 데이터
	 * @return base64 encrypt 문자열
	 */
	public static String envEncrypt( String s )
	throws Exception
	{

		// The key comes from host information obtained once per JVM, so text encrypted here
		// decrypts only where getSysteminfo returns the same string.
		String unique = getSysteminfo();	
		MDUtil mu = new MDUtil();		
		mu.update(unique.getBytes());
		byte[] keyBytes = new byte[16];
		// Keeps the first 16 bytes of the digest. The digest must be at least that long, or
		// arraycopy throws.
		System.arraycopy( mu.digest(), 0, keyBytes, 0, keyBytes.length );
		byte[] key = keyBytes;

		CipherUtil cu = new CipherUtil();
		// A 16-byte key always takes the raw-key path of encryptInitBySeed.
		cu.encryptInitBySeed( key );
		byte[] enc = cu.encryptUpdate( s.getBytes() );
		cu = null;		
		
		return Base64Util.encode( enc );
	}		
	
	/**
	 * 환경변수 복호화
	 * 시스템 고유 정보로부터 만든 키로 복호화 한다.
	 */
	public  static String envDecrypt( String s )
	throws Exception
	{

		// Derives the same key as envEncrypt. Exceptions from Base64 decoding propagate through
		// the throws clause.
		String unique = getSysteminfo();	
		MDUtil mu = new MDUtil();		
		mu.update(unique.getBytes());
		byte[] keyBytes = new byte[16];
		System.arraycopy( mu.digest(), 0, keyBytes, 0, keyBytes.length );
		byte[] key = keyBytes;

		CipherUtil cu = new CipherUtil();
		cu.decryptInit( key );
		byte[] dec = cu.decryptUpdate( Base64Util.decode(s) );
		cu = null;		

		// A failed decryption gives null, and new String then throws NullPointerException to the
		// caller. decryptEncPassRSA catches that and returns null.
		return new String( dec );
	}

	/**
	 * Caches the host information. The initial value means "not yet obtained". A failed lookup
	 * resets it, so the next call retries, and until then that initial string itself serves as the
	 * key material.
	 */
	private static String uniqueinfo = "zenvetia_unique";
	/**
	 * Switches the key-generating and string methods to a fixed seed. It is false as declared.
	 */
	private static boolean OldDefaultSeedOp = false;

	/**
	 * 시스템 명령의 실행 결과로부터 시스템 고유 정보를 얻는다.
	 * 얻지 못한 경우 기본값을 반환한다.
	 * 
	 * @return 시스템 고유 정보
	 */
	private static String getSysteminfo() 
	{
		// Runs the command only while the cache holds the initial value. The method is not
		// synchronized, so concurrent first calls can each run it.
		if(uniqueinfo.equals("zenvetia_unique"))
		{
			Properties p = System.getProperties();   
			String vendor = p.getProperty("java.vm.vendor");
			String os = p.getProperty("os.arch");
			Runtime rt = Runtime.getRuntime();
			Process proc = null;
			String cmd = null;
			try
			{
				// The command is chosen from the VM vendor and CPU architecture. Each branch
				// except one tries a second command when exec throws. A null vendor or os.arch
				// throws NullPointerException, which the outer catch turns into the default value.
				if((!os.equals("x86") && vendor.indexOf("Sun") >= 0) || vendor.indexOf("IBM") >= 0) {
					cmd = "hostid";
					try {
						proc = rt.exec(cmd);   
					} catch (Exception e) {
						cmd = "EncPasswdEX.exe";
						
						proc = rt.exec(cmd);   
					}
				}
				else if(vendor.indexOf("Hewlett") >= 0) {
					cmd = "uname -i";
					try {
						proc = rt.exec(cmd);   
					} catch (Exception e) {
						cmd = "uname -a";

						proc = rt.exec(cmd);   
					}
				}
				else if(vendor.indexOf("Compaq") >= 0) {
					cmd = "uname -a";

					proc = rt.exec(cmd);
				}
				else {
					cmd = "EncPasswdEX.exe";

					try {
						proc = rt.exec(cmd);   
					} catch (Exception e) {
						cmd = "hostid";
						
						proc = rt.exec(cmd);
					}
				}
				// Only standard output is read. Error output and the exit status are ignored.
				InputStream in = proc.getInputStream();
				
				byte[] temp = new byte[1024];
				int n = 0;
				byte[] r = null;
				
				// r is replaced on every read, so the result is the bytes of the last read call.
				// Output that arrives in a single read of up to 1024 bytes is kept whole, trailing
				// newline included.
				while((n = in.read(temp)) != -1) {
					r = new byte[n];
					System.arraycopy(temp, 0, r, 0, r.length);
				}
				
				// If the command printed nothing, r is null, new String throws
				// NullPointerException, and the catch below restores the default value.
				uniqueinfo = new String(r);
				
			} catch (Exception e) {
				uniqueinfo = "zenvetia_unique";
			} finally {
				// The process is destroyed whether or not reading succeeded.
				if (proc != null) proc.destroy();
			}
			return uniqueinfo;
		}
		else {
			return uniqueinfo;
		}
	}

	/**
	 * 특정 Error 메세지를 출력한다.
	 * 
	 * @param langMode
	 *            출력하고자 하는 메세지 언어로써 1-한글, 2- 영문
	 * @return 출력된 Error 메세지를 반환
	 */
	public String getErrorMsg(String langMode) {
		CommonLog commonLog = new CommonLog();

		// "1" returns the stored Korean message as is.
		if (langMode.equals("1")) {

			return errorMsg;

		} else if (langMode.equals("2")) {

			// "2" maps errorCode through CommonLog. Branches that set only errorMsg leave an older
			// code, so the English text can describe an earlier failure.
			return commonLog.convertLogLang(errorCode, langMode);

		} else {

			return "language mode Error. 1: Korean Error Message return, 2: English Error Message return.";
		}
	}

	/**
	 * 한글로 된 특정 Error 메세지를 출력한다.
	 * 
	 * @return 출력된 Error 메세지를 반환
	 */
	public String getErrorMsg() {

		return errorMsg;
	}

	/**
	 * StackTrace 메세지를 반환한다.
	 * 
	 * @return 출력된 StackTrace 메세지를 반환
	 */
	public String getStackTraceMsg() {

		return stackTraceMsg;
	}

	/**
	 * 별도의 Cipher 설정을 하지 않고 SEED/CBC/PKCS5 로 설정한다.
	 */
	public CipherUtil() {

		// Delegates to the String constructor, which sets algorithm, algName and debug. Debug is
		// then created a second time.
		this("SEED/CBC/PKCS5");

		debug = new Debug();

	}

	public CipherUtil(String algorithm) {
		
		// Both RSA names get a KMRSACipher and set isSYMMETRY to false. Every other name gets a
		// KMCipher.
		if (algorithm.equals("RSA") || algorithm.equals("RSA-OAEPv2_1")) {
			kmRSACipher = new KMRSACipher(algorithm);
			this.algorithm = algorithm;
			isSYMMETRY = false;
		}else if (algorithm.equals("ARIA")) {
			// The bare "ARIA" is expanded to a full mode and padding for the KICACipher path,
			// while KMCipher still receives "ARIA".
			this.algorithm = "ARIA/CBC/PKCS5";
			kmCipher = new KMCipher(algorithm);
		}else {
			kmCipher = new KMCipher(algorithm);
			this.algorithm = algorithm;
		}
			
		// Tokenises the parameter rather than the field. For "ARIA" both give "ARIA", and for
		// "RSA-OAEPv2_1" algName is the whole name.
		StringTokenizer st = new StringTokenizer(algorithm, "/");
		algName = st.nextToken();
		debug = new Debug();
	}
	
	/**
	 * Passed to cipher.init and to the KM init methods to choose the direction.
	 */
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 2;
	public static final int SIGN = 0;
	public static final int KM = 1;
	
	/**
	 * Chooses kmCipher or kmRSACipher in update/doFinal. It is public and mutable, and the
	 * KICACipher methods ignore it and use asymmetricAlgos instead.
	 */
	public boolean isSYMMETRY = true;
	 
	protected KMCipher kmCipher = null;
	protected KMRSACipher kmRSACipher = null;
	
	/**
	 * <div style="font-weight:bold;margin:-15px 0 3px 0">암복호화모듈을 초기화 한다.</div>
	 * <pre>
	 * @param mode 암/복호화 설정 모드
	 * @param key 암/복호화에 필요한 SecretKey 
	 * </pre>
	 * @exception KMCryptoException
	 */
	public void init( int mode , KMSecretKey key ) throws KMCryptoException
	{
		
			// Needs an instance built with a symmetric name. RSA instances have no kmCipher, and
			// the call throws NullPointerException.
			kmCipher.init( mode , key);
		
		return;
	}
	
	/**
	 * <div style="font-weight:bold;margin:-15px 0 3px 0">암복호화모듈을 초기화 한다.</div>
	 * <pre>
	 * @param mode 암/복호화 설정 모드
	 * @param byteCertificate 인증서
	 * </pre>
	 * @exception KMCryptoException
	 */
	public void init( int mode , byte[] byteCertificate ) throws KMCryptoException
	{
		
			// Needs an instance built with an RSA name, since only those create kmRSACipher.
			kmRSACipher.init( mode , byteCertificate);
		
		return;
	}
	
	/**
	 * <div style="font-weight:bold;margin:-15px 0 3px 0">암복호화모듈을 초기화 한다.</div>
	 * <pre>
	 * @param mode 암/복호화 설정 모드
	 * @param pkey 개인키
	 * </pre>
	 * @exception KMCryptoException
	 */
	public void init( int mode , KMPrivateKey pkey ) throws KMCryptoException
	{
		
			kmRSACipher.init( mode , pkey);
		
		return;
	}
	
	/**
	 * <pre>
	 * 암/복호화를 수행한다.
	 * </pre>
	 * @param byteData 암/복호화할 데이터
	 * 
	 * @return 암/복호화된 byte 배열로 반환한다.
	 */
	public byte[] update( byte[] byteData )
	{
		
		// Delegates to the KM cipher chosen at construction, independent of the cipher and
		// secretKey fields used by the encrypt/decrypt methods.
		if(isSYMMETRY) {
			return kmCipher.update( byteData );
		}else {
			return kmRSACipher.update( byteData );
		}
	}
	
	/**
	 * <pre>
	 * 암/복호화를 수행한다.
	 * </pre>
	 * @param byteData 암/복호화할 데이터
	 * 
	 * @return 암/복호화된 byte 배열로 반환한다.
	 */
	public byte[] update( byte[] byteData, int offset, int length )
	{
		
		if(isSYMMETRY) {
			return kmCipher.update( byteData, offset, length );
		}else {
			return kmRSACipher.update( byteData, offset, length );
		}
	}
	
	/**
	 *  <div style="font-weight:bold;margin:-15px 0 3px 0">암/복호화를 마무리한다.</div>
	 *  <pre>
	 * @param byteData 암/복호화할 데이터
	 *  </pre>
	 *  
	 * @return 암/복호화된 데이터
	 * @exception KMCryptoException
	 */
	public byte[] doFinal( byte[] byteData )
	throws KMCryptoException
	{

		// KMCryptoException is rethrown unchanged, so callers handle it directly; nothing is
		// recorded in errorMsg.
		if(isSYMMETRY) {
			try{
				return kmCipher.doFinal( byteData );
			}catch(KMCryptoException e){
				throw e;
			}
		}else {
			try{
				return kmRSACipher.doFinal( byteData );
			}catch(KMCryptoException e){
				throw e;
			}
		}
	}
	
	/**
	 *  <div style="font-weight:bold;margin:-15px 0 3px 0">암/복호화를 마무리한다.</div>
	 *  <pre>
	 * @param byteData 암/복호화할 데이터
	 *  </pre>
	 *  
	 * @return 암/복호화된 데이터
	 * @exception KMCryptoException
	 */
	public byte[] doFinal( byte[] byteData, int offset, int length )
	throws KMCryptoException
	{

		// Same routing as the single-array doFinal, limited to length bytes starting at offset.
		if(isSYMMETRY) {
			try{
				return kmCipher.doFinal( byteData, offset, length );
			}catch(KMCryptoException e){
				throw e;
			}
		}else {
			try{
				return kmRSACipher.doFinal( byteData, offset, length );
			}catch(KMCryptoException e){
				throw e;
			}
		}
	}
    
    /** 
     * This method returns the block size (in bytes) 
     * @return the block size (in bytes)
     * @throws IllegalStateException if the cipher is not initialized
     */ 
    public int getBlockSize() 
    { 
        // Reports the block size of the KICACipher built by the init methods, not of kmCipher, so
        // an init overload must run first.
        if (cipher == null) { 
            throw new IllegalStateException("CipherUtil is not initialized!");
        }
        
        return cipher.getBlockSize(); 
    } 	
}
