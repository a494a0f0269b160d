/*
 * Builds a throwaway test PKI with Bouncy Castle. It makes RSA key pairs, certificates with chosen
 * extensions, CRLs and CMS signed data. It also writes PBES2/SEED-encrypted PKCS#8 blobs and PEM
 * text. Callers chain the calls: keys from rsa feed cert, a CA certificate and key feed cert and
 * crl for the next level, and the results feed signed or pem. Dates are all offset from the
 * current clock using DAY.
 */
package zenvetia;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test PKI made with Bouncy Castle: keys, certificates, CRLs and CMS signed data.
 */
public final class Pki {

	/**
	 * Milliseconds in one day, used to offset validity and CRL dates from now.
	 */
	public static final long DAY = 86400000L;

	public static KeyPair rsa()
	{
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			// Each call makes a fresh 2048-bit pair; checked failures are rethrown as
			// IllegalStateException.
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * a certificate of subject signed by issuerKey; issuerCert null = self-signed.
	 * keyUsage &lt; 0 = none; crlDp, policy may be null.
	 */
	public static X509Certificate cert(String subject, KeyPair subjectKeys, X509Certificate issuerCert, PrivateKey issuerKey,
			long serial, Date notBefore, Date notAfter, boolean ca, int keyUsage, String crlDp, String policy) throws Exception
	{
		// A self-signed certificate takes its issuer from the subject string. Otherwise the issuer
		// name is copied from the issuer certificate's encoded subject, so the DER bytes match
		// exactly, including RDN order.
		X500Name issuer = issuerCert == null ? new X500Name(subject)
				: X500Name.getInstance(issuerCert.getSubjectX500Principal().getEncoded());
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial), notBefore, notAfter,
				new X500Name(subject), subjectKeys.getPublic());
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(subjectKeys.getPublic()));
		// When self-signed, the authority key identifier is derived from the subject's own public
		// key; otherwise it comes from the issuer certificate.
		b.addExtension(Extension.authorityKeyIdentifier, false, issuerCert == null
				? u.createAuthorityKeyIdentifier(subjectKeys.getPublic()) : u.createAuthorityKeyIdentifier(issuerCert));
		// basicConstraints is always added and critical; ca false still writes the extension.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		// keyUsage is a mask of KeyUsage bits, for example keyCertSign | cRLSign for CAs. A
		// negative value leaves the extension out.
		if (keyUsage >= 0)
			b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		// The distribution point carries one URI full name, with no reasons and no CRL issuer.
		if (crlDp != null)
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(
						new GeneralName(GeneralName.uniformResourceIdentifier, crlDp))), null, null)}));
		if (policy != null)
			b.addExtension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
		// Signs with SHA256withRSA whatever the subject's key, so issuerKey must be an RSA private
		// key.
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/** a one-year certificate valid from yesterday */
	public static X509Certificate cert(String subject, KeyPair subjectKeys, X509Certificate issuerCert, PrivateKey issuerKey,
			long serial, boolean ca, int keyUsage, String crlDp, String policy) throws Exception
	{
		long now = System.currentTimeMillis();
		// Validity runs from now minus 86400000 ms to now plus 365 * 86400000 = 31536000000 ms.
		// The product is long arithmetic because DAY is long.
		return cert(subject, subjectKeys, issuerCert, issuerKey, serial, new Date(now - DAY), new Date(now + 365 * DAY),
				ca, keyUsage, crlDp, policy);
	}

	/** a CRL of issuer revoking the given serials */
	public static X509CRL crl(X509Certificate issuer, PrivateKey issuerKey, long... revoked) throws Exception
	{
		long now = System.currentTimeMillis();
		// thisUpdate is one day ago and nextUpdate is 30 days ahead, so the CRL is current while
		// tests run.
		X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
				new Date(now - DAY));
		b.setNextUpdate(new Date(now + 30 * DAY));
		// Each serial is revoked as of yesterday with reason keyCompromise; with no serials the
		// CRL lists no entries.
		for (long s : revoked)
			b.addCRLEntry(BigInteger.valueOf(s), new Date(now - DAY), CRLReason.keyCompromise);
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer));
		return new JcaX509CRLConverter().getCRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/** DER CMS SignedData of data by signer, attached or detached, with the given certificates */
	public static byte[] signed(byte[] data, boolean attached, PrivateKey key, X509Certificate signer,
			X509Certificate... certs) throws Exception
	{
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// The signer certificate always goes first in the store, followed by any extra
		// certificates.
		g.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, signer));
		java.util.List<X509Certificate> all = new java.util.ArrayList<X509Certificate>();
		all.add(signer);
		all.addAll(java.util.Arrays.asList(certs));
		g.addCertificates(new JcaCertStore(all));
		// attached true embeds data in the SignedData; false produces a detached signature over
		// it.
		return g.generate(new CMSProcessableByteArray(data), attached).getEncoded(ASN1Encoding.DER);
	}

	/** PBES2 EncryptedPrivateKeyInfo (PBKDF2-HMAC-SHA1, 16-byte key, SEED-CBC), as openssl pkcs8 -v2 seed-cbc writes it */
	public static byte[] pbes2(byte[] pkcs8, String pw) throws Exception
	{
		// An 8-byte salt and a 16-byte IV, matching SEED's 16-byte block.
		byte[] salt = new byte[8], iv = new byte[16];
		new SecureRandom().nextBytes(salt);
		new SecureRandom().nextBytes(iv);
		// PBKDF2 with 2048 iterations and 128 output bits gives the 16-byte SEED key. The same
		// salt and count are written into PBKDF2Params so a reader can derive the key again.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 2048, 128)).getEncoded();
		// Bouncy Castle supplies SEED here as a provider instance, without registering it
		// globally.
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
		// The parameters record PBKDF2 with HMAC-SHA1 (NULL parameters) and SEED-CBC with the IV
		// as an OCTET STRING.
		PBES2Parameters p = new PBES2Parameters(
				new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, 2048,
						new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE))),
				new EncryptionScheme(KISAObjectIdentifiers.id_seedCBC, new DEROctetString(iv)));
		// pkcs8 is the plain PrivateKeyInfo DER; the ciphertext of it is wrapped with the PBES2
		// AlgorithmIdentifier.
		return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, p), c.doFinal(pkcs8))
				.getEncoded();
	}

	/** PEM text of der under the given type, e.g. "CERTIFICATE" */
	public static String pem(String type, byte[] der)
	{
		// Base64 lines wrap at 64 characters with LF. The MIME encoder adds no final newline, so
		// one is inserted before the END line.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}
}
