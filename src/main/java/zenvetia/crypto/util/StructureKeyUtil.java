package zenvetia.crypto.util;

/**
 * 구조화된 대칭키를 해석하는 Class
 * <pre>
 * [1 byte 알고리즘 코드][대칭키][IV]
 * 01 : SEED/CBC/PKCS5   (16 + 16)
 * 02 : ARIA/CBC/PKCS5   (16, 24, 32 + 16)
 * 03 : AES/CBC/PKCS5    (16, 24, 32 + 16)
 * 04 : DESede/CBC/PKCS5 (24 + 8)
 * </pre>
 */
public class StructureKeyUtil {

	public StructureKeyUtil() {
	}

	/**
	 * 구조화된 키의 알고리즘명을 반환한다.
	 * @param structureKey 구조화된 키
	 * @return 알고리즘명, 구조화된 키가 아니면 null
	 */
	public String algorithmCode2AlgorithmName(byte[] structureKey) {
		if (structureKey == null || structureKey.length < 1)
			return null;
		int keyLength = structureKey.length - 1;
		switch (structureKey[0]) {
		case 1:
			return keyLength == 32 ? "SEED/CBC/PKCS5" : null;
		case 2:
			return (keyLength == 32 || keyLength == 40 || keyLength == 48) ? "ARIA/CBC/PKCS5" : null;
		case 3:
			return (keyLength == 32 || keyLength == 40 || keyLength == 48) ? "AES/CBC/PKCS5" : null;
		case 4:
			return keyLength == 32 ? "DESede/CBC/PKCS5" : null;
		default:
			return null;
		}
	}

	/**
	 * 구조화된 키의 IV를 반환한다.
	 * @param structureKey 구조화된 키
	 * @return IV
	 */
	public byte[] getIv(byte[] structureKey) {
		int ivLength = ivLength(structureKey);
		byte[] iv = new byte[ivLength];
		System.arraycopy(structureKey, structureKey.length - ivLength, iv, 0, ivLength);
		return iv;
	}

	/**
	 * 구조화된 키의 대칭키를 반환한다.
	 * @param structureKey 구조화된 키
	 * @return 대칭키
	 */
	public byte[] getSymetricKey(byte[] structureKey) {
		byte[] key = new byte[structureKey.length - 1 - ivLength(structureKey)];
		System.arraycopy(structureKey, 1, key, 0, key.length);
		return key;
	}

	private int ivLength(byte[] structureKey) {
		return structureKey[0] == 4 ? 8 : 16;
	}
}
