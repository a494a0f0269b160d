package zenvetia.crypto.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import zenvetia.core.provider.random.Randomizer;

/**
 * 난수를 생성하는 유틸리티.<br>
 * SHA1PRNG 난수 알고리즘을 이용한다.
 */
public class RandomUtil {
	private SecureRandom secureRandom = null;

	/**
	 * 기본 생성자로 SHA1PRNG 알고리즘으로 난수를 생성한다.
	 * <p>
	 * message digest값을 사용한다.
	 * </p>
	 * <pre>
	 * 사용예 
	 *   RandomUtil ru = new RandomUtil();
	 * </pre>	
	 * @exception IllegalStateException SHA1PRNG이 지원되지 않을때 
	 */
	public RandomUtil() {
		try {
			secureRandom = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			IllegalStateException ex = new IllegalStateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}

		// 자체 시드를 먼저 적용해 아래 시드가 보조 시드로만 더해지게 한다.
		secureRandom.nextBytes(new byte[1]);
		secureRandom.setSeed(genSeed(100));
	}

	/**
	 * 주어진 알고리즘으로 난수를 생성한다.
	 * <p>
	 * message digest값을 사용한다.
	 * </p>
	 * <pre>
	 * 사용예 
	 *   RandomUtil ru = new RandomUtil("SHA1PRNG");
	 * </pre>
	 * @param algorithm 
	 * 			난수 알고리즘.
	 * 			<p>미지원되는 알고리즘명일경우 기본생성자인 RandomUtil() 사용을 권한다.</p>
	 * 			<code>SHA1PRNG</code> : 
	 * 				message digest값을 사용한다.
	 * @exception NoSuchAlgorithmException - 알고리즘이 미지원될때
	 */
	public RandomUtil(String algorithm) throws NoSuchAlgorithmException {
		/*
		 * 시드 종자값 생성은 이전 과정과 동일하다.
		 */
		secureRandom = SecureRandom.getInstance(algorithm);
		secureRandom.nextBytes(new byte[1]);
		secureRandom.setSeed(genSeed(100));
	}

	/**
	 * 주어진 길이에 대한 난수를 생성한다.
	 * <pre>
	 * 사용예
	 *   RandomUtil ru = new RandomUtil();
	 *   ru.generate(20);
	 * </pre>	 
	 * 
	 * @param length 생성할 바이트 배열의 길이 (0보다 커야 한다.) 
	 * 
	 * @return 난수로 채워진 크기가 지정된 바이트 배열을 반환한다.
	 */
	public byte[] generate(int length) {
		byte[] srand = new byte[length]; // 지정된 길이의 배열을 만든다.

		/*
		 * 랜덤한 값으로 배열을 가득 채운다.
		 */
		secureRandom.nextBytes(srand);

		return srand;
	}

	/**
	 * 생성자로 주어진 알고리즘에 대한 랜덤 오브젝트로 20 byte 의 난수를 생성한다.
	 * <pre>
	 * 사용예
	 *   RandomUtil ru = new RandomUtil();
	 *   ru.generate();
	 * </pre>	 
	 *
	 * @return 난수로 채워진 20 byte 크기의 배열을 반환한다.
	 */
	public byte[] generate() {
		return generate(20);
	}

	/**
	 * RandomUtil()를 이용해 20 byte 의 난수를 생성해서 전달한다.
	 * <pre>
	 * 사용예
	 *    byte a[] = RandomUtil.genRand();
	 *    byte b[] = RandomUtil.genRand();
	 *    byte c[] = RandomUtil.genRand();
	 *    new P7Enveloped(....)
	 *			 .setContentEncryptKey(a)
	 *			 .setContentEncryptIV(b)
	 *			 .setEncryptedContentInfoEncryptionKey(c)
	 *			 .createEnvelopedData(destEnvelopedFile);
	 * </pre>	 
	 *
	 * @return 난수로 채워진 20 byte 크기의 배열을 반환한다.
	 */
	public static byte[] genRand() {
		return genRand(20);
	}

	/**
	 * RandomUtil()를 이용해 bytesLength 길이만큼 바이트 난수를 생성해서 전달한다.
	 * <pre>
	 * 사용예
	 *   RandomUtil.genRand(int);
	 * </pre>	 
	 *
	 * @param bytesLength 생성할 바이트 배열의 길이 (0보다 커야 한다.) 
	 *
	 * @return 난수로 채워진 bytesLength bytes 크기의 배열을 반환한다.
	 */
	public static byte[] genRand(int bytesLength) {
		try {
			return new RandomUtil().generate(bytesLength);
		} catch (Exception na) {
			/*
			 * 난수를 만들지 못했을경우 기본 SecureRandom을 이용해 만든다.
			 */
			SecureRandom prng = new SecureRandom();
			byte[] srand = new byte[bytesLength]; // 지정된 길이의 배열을 만든다.

			/*
			 * 랜덤한 값으로 배열을 가득 채운다.
			 */
			prng.nextBytes(srand);

			return srand;
		}
	}

	/*
	 * 시드의 종자값을 생성한다. 100msec 를 두고 Thread.yield()를 호출해서 그 빈도수를 이용한다.
	 *
	 * @return 생성된 시드 값
	 */
	protected static int genSeed() {
		return genSeed(100);
	}

	/*
	 * 시드의 종자값을 생성한다. 해당 msec 를 두고 Thread.yield()를 호출해서 그 빈도수를 이용한다.
	 *
	 * @param msec 설정된 지연 시간(msec)
	 *
	 * @return 생성된 시드 값
	 */
	protected static int genSeed(int msec) {
		int count = 0;
		Randomizer randomizer = new Randomizer(msec);
		randomizer.start();

		/*
		 * 지정된 시간의 지연 후 randomizer 가 더 이상 생존하지 않으면 loop 을 빠져나온다.
		 */
		while (randomizer.isAlive()) {
			count++;
			Thread.yield();
		}

		return count;
	}
}
