import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.KicaUtil;
import zenvetia.crypto.util.MDUtil;

/**
 * Uses the library as a caller would: SEED encryption and decryption with CipherUtil,
 * and a HAS-160 digest with MDUtil.
 */
public class Example {

	public static void main(String[] args) throws Exception
	{
		byte[] key = "0123456789012345".getBytes();
		byte[] data = "Hello, zenvetia".getBytes();

		CipherUtil enc = new CipherUtil();
		enc.encryptInitBySeed(key);
		byte[] encrypted = enc.encryptUpdate(data);
		System.out.println("SEED/CBC/PKCS5 encrypted: " + KicaUtil.toHexString(encrypted));

		CipherUtil dec = new CipherUtil();
		dec.decryptInit(key);
		System.out.println("decrypted: " + new String(dec.decryptUpdate(encrypted)));

		System.out.println("HAS-160 of \"abc\": " + KicaUtil.toHexString(new MDUtil("HAS160").digest("abc".getBytes())));
	}
}
