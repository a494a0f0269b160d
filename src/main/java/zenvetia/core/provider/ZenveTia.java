/*
 * Registers JCA service entries that map algorithm names to SPI class names, mostly Bouncy Castle
 * classes under the BC prefix plus the project's own, together with a set of aliases. The engine
 * wrappers call addProvider before their lookups, which installs one instance at top preference.
 * The JCA then instantiates the mapped classes by name when a service is requested.
 */
package zenvetia.core.provider;

import java.security.Provider;
import java.security.Security;

/**
 * The JCA provider "ZenveTia_advance".
 * Symmetric ciphers, digests, HMACs and RSA come from Bouncy Castle SPIs; HAS-160, KCDSA
 * and the PBE-SEED cipher are the project's own.
 */
public final class ZenveTia extends Provider {

	public static final String NAME = "ZenveTia_advance";

	private static final String BC = "org.bouncycastle.jcajce.provider.";

	public ZenveTia()
	{
		super(NAME, "1.0", "ZenveTia advance provider (SEED, ARIA, AES, DESede, RSA, SHA, HAS160, HMAC, KCDSA)");

		// symmetric ciphers; mode and padding come from the transformation
		put("Cipher.SEED", BC + "symmetric.SEED$ECB");
		put("Cipher.ARIA", BC + "symmetric.ARIA$ECB");
		put("Cipher.DESede", BC + "symmetric.DESede$ECB");
		put("Cipher.AES", "zenvetia.core.provider.cipher.AES");
		put("Cipher.RSA", BC + "asymmetric.rsa.CipherSpi$NoPadding");
		put("Cipher.PBEwithSHA1andSEED-CBC", "zenvetia.core.provider.pbe.PBEWithSHA1AndSEEDCBC");

		put("SecretKeyFactory.SEED", BC + "symmetric.SEED$KeyFactory");
		put("SecretKeyFactory.ARIA", BC + "symmetric.ARIA$KeyFactory");
		put("SecretKeyFactory.DESede", BC + "symmetric.DESede$KeyFactory");
		put("SecretKeyFactory.AES", "zenvetia.core.provider.cipher.AESSecretKeyFactory");

		// digests
		put("MessageDigest.SHA1", BC + "digest.SHA1$Digest");
		put("Alg.Alias.MessageDigest.SHA", "SHA1");
		put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
		// The same size list drives both the digest entries and the HMAC loop. For example, "256"
		// yields MessageDigest.SHA256 with the alias SHA-256.
		String[] sha2 = { "224", "256", "384", "512" };
		for (int i = 0; i < sha2.length; i++) {
			put("MessageDigest.SHA" + sha2[i], BC + "digest.SHA" + sha2[i] + "$Digest");
			put("Alg.Alias.MessageDigest.SHA-" + sha2[i], "SHA" + sha2[i]);
		}
		put("MessageDigest.MD5", BC + "digest.MD5$Digest");
		put("MessageDigest.MD2", BC + "digest.MD2$Digest");
		put("MessageDigest.HAS160", "zenvetia.core.provider.digest.HAS160");

		// HMACs
		put("Mac.HMACwithSHA1", BC + "digest.SHA1$HashMac");
		put("Alg.Alias.Mac.HMACwithSHA-1", "HMACwithSHA1");
		for (int i = 1; i < sha2.length; i++) {
			put("Mac.HMACwithSHA" + sha2[i], BC + "digest.SHA" + sha2[i] + "$HashMac");
			put("Alg.Alias.Mac.HMACwithSHA-" + sha2[i], "HMACwithSHA" + sha2[i]);
		}
		put("Mac.HMACwithMD5", BC + "digest.MD5$HashMac");

		// RSA signatures: <d>withRSA, alias <d>/RSA
		String[] rsa = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5" };
		// For SHA256 this gives SHA256withRSA plus the aliases SHA256/RSA and SHA-256/RSA. MD5
		// gets only MD5/RSA, because the hyphenated alias is added only for SHA names.
		for (int i = 0; i < rsa.length; i++) {
			put("Signature." + rsa[i] + "withRSA", BC + "asymmetric.rsa.DigestSignatureSpi$" + rsa[i]);
			put("Alg.Alias.Signature." + rsa[i] + "/RSA", rsa[i] + "withRSA");
			if (rsa[i].startsWith("SHA"))
				put("Alg.Alias.Signature.SHA-" + rsa[i].substring(3) + "/RSA", rsa[i] + "withRSA");
		}

		// KCDSA
		String[] kcdsa = { "SHA1", "SHA256", "HAS160" };
		// Each of the three digests gets one Signature entry and five aliases. For HAS160 these
		// are HAS160WITHKCDSA, HAS160/KCDSA, KCDSAwithHAS160, KCDSAWITHHAS160 and KCDSA/HAS160,
		// all pointing at HAS160withKCDSA.
		for (int i = 0; i < kcdsa.length; i++) {
			String d = kcdsa[i];
			put("Signature." + d + "withKCDSA", "zenvetia.provider.kcdsa.KCDSAwith" + d);
			put("Alg.Alias.Signature." + d + "WITHKCDSA", d + "withKCDSA");
			put("Alg.Alias.Signature." + d + "/KCDSA", d + "withKCDSA");
			put("Alg.Alias.Signature.KCDSAwith" + d, d + "withKCDSA");
			put("Alg.Alias.Signature.KCDSAWITH" + d, d + "withKCDSA");
			put("Alg.Alias.Signature.KCDSA/" + d, d + "withKCDSA");
		}
		put("KeyFactory.KCDSA1", "zenvetia.provider.kcdsa.KCDSAKeyFactory");
		put("AlgorithmParameters.KCDSA1", "zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
		put("AlgorithmParameters.KCDSAPublicKey", "zenvetia.provider.kcdsa.KCDSASignParameters");

		put("AlgorithmParameters.PBEwithSHA1andSEED-CBC", "zenvetia.core.provider.pbe.PBEParameters");
	}

	/**
	 * Adds the provider at position 1, once.
	 */
	public static synchronized void addProvider()
	{
		// Synchronized so two threads cannot both see the provider missing and insert it twice.
		// Position 1 makes it the first provider consulted for lookups that name no provider.
		if (Security.getProvider(NAME) == null)
			Security.insertProviderAt(new ZenveTia(), 1);
	}
}
