package zenvetia.crypto.util;

import com.kica.km.api.KMCryptoException;
import com.kica.km.api.KMHMac;
import com.kica.km.api.KMSecretKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import zenvetia.core.javax.crypto.Mac;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;

/**
 * 메시지 인증코드를 생성하기 위한 클래스이다.
 */

public class MacUtil {

	protected Mac mac = null;
	KMHMac kmMac = null;
	byte[] mackey;
	KeySpec keySpec;
	String algName;
	String hashalgName;
	/*
	 * KCDSA 설정을 위한 코드
	 */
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
	 * MacUtil생성자.
	 * <p>
	 * 파라미터로 넘어오는 알고리즘으로 메세지 인증코드를 생성하기 위한 메소드.
	 * 알고리즘은 "알고리즘명/해쉬알고리즘명" 형식으로 지정한다.
	 * </p>
	 *
	 * @param  algorithm 생성할 메세지 인증코드 알고리즘를 지정하는 String값
	 *
	 * @exception NoSuchAlgorithmException 해당 알고리즘을 찾을수 없을 때
	 * @exception NoSuchProviderException 해당 프로바이더를 찾을수 없을 때
	 */
	public MacUtil(String algorithm) 
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException {
		kmMac = new KMHMac(algorithm);

		try {
			StringTokenizer st = new StringTokenizer(algorithm, "/");
			algName = st.nextToken();
			hashalgName = st.nextToken();

			mac = Mac.getInstance(algName + "with" + hashalgName,
					"ZenveTia_advance");
		} catch (NoSuchAlgorithmException nsae) {
			throw new NoSuchAlgorithmException();
		} catch (NoSuchProviderException nspe) {
			throw new NoSuchProviderException();
		}
	}
	
	/**
	 * HMAC 인증코드 생성을 위한 초기화 함수이다.
	 *
	 * @param keybyte mackey를 초기화 setting 해주는 값
	 */
	public void init(byte[] keybyte) throws InvalidKeyException  {
		mackey = keybyte;
		keySpec = new SecretKeySpec(mackey, "HMAC");
		mac.init((Key)keySpec);
	}
	
	/**
	 * 비밀키를 이용한 인증 코드 생성을 위한 초기화 함수이다.
	 *
	 * @param secretkey 초기화에 사용할 비밀키
	 */
	public void init(KMSecretKey secretkey) throws KMCryptoException  {
		kmMac.init(secretkey);
	}
	
	/**
	 * 인증코드의 길이를 반환하는 함수이다.
	 *
	 * @return int 인증코드의 길이
	 */
	public int getMacLength() {
		if(mackey != null)
			return mac.getMacLength();
		else {
			try {
				return kmMac.getMacLength();
			} catch(Exception e) {}
		}
		
		return mac.getMacLength();
	}
	
	/**
	 * 인증코드 생성을 하기위해 필요한 함수이다.
	 *
	 * @param inputbyte 인증코드 생성을 위해 넘겨주는 값
	 */
	public void update(byte[] inputbyte) {
		if(mackey != null)
			mac.update(inputbyte);
		else
			kmMac.update(inputbyte);
	}
	
	/**
	 * 해당 데이터에 대한 MAC를 계산 가져오는 메소드이다.
	 * 
	 * @return byte[] 생성된 인증코드
	 */
	public byte[] doFinal() {
		if(mackey != null) {
			return mac.doFinal();
		} else {
			return kmMac.digest();
		}
		
	}
}
