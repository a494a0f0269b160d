/*
 * Keeps one signer's state for PKCS#7 signed data. It is built either from a certificate, a
 * certificate set and a private key for signing, or from a decoded SignerInfo for verifying. To
 * sign, `sign(byte[])` digests the message and adds that digest to the signed attributes. It then
 * signs the encoded attribute set and returns a new SignerInfo. To verify, a non-null attribute
 * set means the stored digest is compared with a fresh one, then the signature over the encoded
 * attributes is checked; a null set means the signature is checked directly over the message,
 * optionally after decrypting the signature value with a symmetric key. The algorithm and provider
 * setters only take effect if called before `sign`, and every byte digested is also fed to the
 * optional digest output filter.
 */
package zenvetia.crypto.pkcs7;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import zenvetia.core.javax.crypto.KICASignature;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.KicaUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.crypto.x509.Attribute;
import zenvetia.provider.oid.OID;

public class Signer {
    /**
     * Certificates used to build the CertPath; a non-null set passed in is stored as given, so the
     * signer certificate is added to the caller's own set.
     */
    private Set certs = null;
    private X509Certificate signerCert;
    private CertPath certPath = null;
    private PrivateKey privKey;

    /**
     * Set of Attribute objects; non-null selects the digest-attribute path in verify, null selects
     * the direct-message path.
     */
    private Set signedAttributes = null;
    private Set unsignedAttributes = null;
    /**
     * Defaults to "SHA" for signing, is replaced by the decoded digest algorithm on the verify
     * side, and is turned into an OID by OID.getAlgOid in sign.
     */
    private String digestAlg = "SHA";
    /**
     * Must be set before sign; any name ending in "RSA" is written into the SignerInfo as plain
     * "RSA".
     */
    private String sigAlg = null;
    /**
     * Encoded signed attributes: produced by sign() when signing, taken from the SignerInfo when
     * verifying, and the exact bytes verifySignature checks.
     */
    private byte[] toBeSigned = null;
    private byte[] signature = null;
	/**
	 * When null, sign() picks an installed JCA provider by name instead.
	 */
	private String provider = null;
    /**
     * Only set by the decoding constructor and passed on to CertPath.
     */
    private int version;
    /**
     * Receives the same bytes as every digest computed by toDigest, so a caller can collect a
     * second hash of the content.
     */
    private zenvetia.core.javax.crypto.MessageDigest digestOutputFilter = null;

    /**
     * Signing constructor; signed attributes start empty, and if CertPath construction throws, the
     * trace is printed and certPath stays null.
     */
    public Signer(X509Certificate cert, Set certs, PrivateKey key) {
        signerCert = cert;

        if (certs == null) {
            this.certs = new HashSet();
        } else {
            this.certs = certs;
        }

        this.certs.add(cert);
        privKey = key;
        signedAttributes = new HashSet();
        try {
            certPath = new CertPath(this.certs, new IssuerAndSerialNumber(cert));
        } catch (CMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Verifying constructor; signed attributes are null when the SignerInfo had none, which later
     * selects direct verification of the message.
     */
    public Signer(SignerInfo signerInfo, Set certs) throws CMSException {
        signedAttributes = signerInfo.getSignedAttributes();
        signature = signerInfo.getSignature();
        sigAlg = signerInfo.getSignatureAlgorithm();
        // A bare "RSA" is joined with the digest name, for example a digest of SHA256 gives
        // "SHA256/RSA", so the signature engine receives a combined name.
        if (sigAlg.equals("RSA"))
            sigAlg = signerInfo.getDigestAlgorithm() + "/RSA";
        this.certs = certs;
        version = signerInfo.getVersion();
        // With no issuer and serial number the signer is located by subject key identifier;
        // otherwise by issuer and serial number.
        if (signerInfo.getIssuerAndSerialNumber() == null)
            certPath = new CertPath(this.certs, signerInfo.getSubjectKeyIdentifier(), version);
        else
            certPath = new CertPath(this.certs, signerInfo.getIssuerAndSerialNumber(), version);
        signerCert = certPath.getSignerCert();
        toBeSigned = signerInfo.getToBeSigned();
        digestAlg = signerInfo.getDigestAlgorithm();
    }

    public void setDigestOutputFilter(zenvetia.core.javax.crypto.MessageDigest stream) {
        digestOutputFilter = stream;
    }

    public zenvetia.core.javax.crypto.MessageDigest getDigestOutputFilter() {
        return digestOutputFilter;
    }

    public X509Certificate getSignerCert() {
        return signerCert;
    }

    Set getCertificates() {
        return certs;
    }

    public void setDigestAlgorithm(String alg) {
        digestAlg = alg;
    }

    public String getDigestAlgorithm() {
        return digestAlg;
    }
    
    public void setProvider(String name){
    	provider = name;
    }

    public void setSignatureAlgorithm(String alg) {
        sigAlg = alg;
    }

    public String getSignatureAlgorithm() {
        return sigAlg;
    }

    public void setSignedAttributes(Set atts) {
        signedAttributes = atts;
    }

    public Set getSignedAttributes() {
        return signedAttributes;
    }

    public void setUnsignedAttributes(Set atts) {
        unsignedAttributes = atts;
    }

    /**
     * Returns the field as it stands, which holds the decrypted bytes once verifySignature has
     * decrypted it.
     */
    public byte[] getSignatureValue() {
        return signature;
    }

    /**
     * Decrypts the stored signature with the named symmetric cipher, using key-only init when iv
     * is null; only the decryptUpdate output is returned, while decryptFinal runs in the finally
     * block and its output is discarded.
     */
    public byte[] getSignatureValue(byte[] decryptKey, byte[] iv, String cipherAlgo) throws CMSException {
        CipherUtil cipher = new CipherUtil(cipherAlgo);
        try {
            if (iv == null)
                cipher.decryptInit(decryptKey);
            else
                cipher.decryptInit(decryptKey, iv);
            return cipher.decryptUpdate(signature);
        } catch (Exception e) {
            throw new CMSException("Digital signature value decryption failed. please check key pair correct.");
        } finally {
            if (cipher != null)
                cipher.decryptFinal();
        }
    }

    /**
     * Package-private: the digest attribute is added before sign() so the message digest is
     * covered by the signature over the attribute set.
     */
    SignerInfo sign(byte[] message) throws CMSException {
        if (sigAlg == null)
            throw new CMSException("Signature algorithm not set");

        if (signedAttributes == null)
            signedAttributes = new HashSet();

        signedAttributes.add(new MessageDigest(toDigest(message)));
        // The signature covers the encoded attribute set in toBeSigned, not the message bytes.
        signature = sign();

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(signerCert);
        // Example: "SHA256/RSA" ends with "RSA" and is passed on as "RSA"; other names go to
        // SignerInfo unchanged.
        String sigAlgName = sigAlg;
        if (sigAlg.endsWith("RSA"))
            sigAlgName = "RSA";
        return new SignerInfo(issuer, new AlgorithmId(OID.getAlgOid(digestAlg)), signedAttributes, sigAlgName, signature);
    }

    public void verify(byte[] message) throws CMSException {
        // The default cipher name has no effect here because the key is null, so no decryption is
        // attempted.
        verify(message, null, null, "SEED/CBC/PKCS5");
    }

    public void verify(byte[] message, byte[] decryptKey, byte[] iv, String cipherAlgo) throws CMSException {
        if (signedAttributes != null) {
            // getAttributeDigest returns null when no digest attribute exists, and Arrays.equals
            // then fails, giving "Message digest incorrect."; computing the digest also feeds the
            // output filter.
            if (!Arrays.equals(getAttributeDigest(), toDigest(message)))
                throw new CMSException("Message digest incorrect.");
            verifySignature(decryptKey, iv, cipherAlgo);
        } else {
            // Direct path: the signature was made over the message itself and is checked by
            // SignUtil, initialised from the certificate's encoding.
            byte[] dec_signature = null;
            if (decryptKey != null) {
                CipherUtil cipher = new CipherUtil(cipherAlgo);
                try {
                    if (iv == null)
                        cipher.decryptInit(decryptKey);
                    else
                        cipher.decryptInit(decryptKey, iv);
                    dec_signature = cipher.decryptUpdate(signature);
                    cipher.decryptFinal();
                } catch (Exception e) {
                    throw new CMSException("Digital signature value decryption failed. please check key pair correct.");
                }
            }

            SignUtil su = new SignUtil(sigAlg);
            try {
                su.verifyInit(signerCert.getEncoded());
                su.verifyUpdate(message);

                boolean valid = false;
                if (dec_signature != null) {
                    valid = su.verifyFinal(dec_signature);
                } else {
                    valid = su.verifyFinal(signature);
                }

                // When the check fails, a new SignUtil is fed the message again and checks the
                // stored signature as given; if no key was supplied, this repeats the same check.
                if (!valid) {
                    su = new SignUtil(sigAlg);
                    su.verifyInit(signerCert.getEncoded());
                    su.verifyUpdate(message);
                    valid = su.verifyFinal(signature);
                }

                if (!valid)
                    throw new CMSException("Digital signature is wrong");
            } catch (Exception e) {
                throw new CMSException("Digital signature verification failed. please check key pair correct.");
            }


        }
    }

    public void verify(InputStream is) throws CMSException {
        verify(is, null, null, "SEED/CBC/PKCS5");
    }

    /**
     * The stream is read once: on the attribute path toDigest consumes it, and on the direct path
     * the loop below feeds both verifiers.
     */
    public void verify(InputStream is, byte[] decryptKey, byte[] iv, String cipherAlgo) throws CMSException {
        if (signedAttributes != null) {
            if (!Arrays.equals(getAttributeDigest(), toDigest(is)))
                throw new CMSException("Message digest incorrect.");
            verifySignature(decryptKey, iv, cipherAlgo);
        } else {
            byte[] dec_signature = null;
            if (decryptKey != null) {
                CipherUtil cipher = new CipherUtil(cipherAlgo);
                try {
                    if (iv == null)
                        cipher.decryptInit(decryptKey);
                    else
                        cipher.decryptInit(decryptKey, iv);
                    dec_signature = cipher.decryptUpdate(signature);
                    cipher.decryptFinal();
                } catch (Exception e) {
                    throw new CMSException("Digital signature value decryption failed. please check key pair correct.");
                }
            }

            SignUtil su = new SignUtil(sigAlg);
            // the stream is read once, so the retry with the signature as given is fed alongside
            SignUtil retry = new SignUtil(sigAlg);
            try {
                su.verifyInit(signerCert.getEncoded());
                retry.verifyInit(signerCert.getEncoded());
                byte[] buffer = new byte[1024];
                int readLength;
                while ((readLength = is.read(buffer)) > 0) {
                    // Copies exactly readLength bytes because verifyUpdate takes the whole array;
                    // the loop ends when read returns 0 or -1.
                    byte[] temp = Arrays.copyOf(buffer, readLength);
                    su.verifyUpdate(temp);
                    retry.verifyUpdate(temp);
                }

                boolean valid = false;
                if (dec_signature != null) {
                    valid = su.verifyFinal(dec_signature);
                } else {
                    valid = su.verifyFinal(signature);
                }
                if (!valid) {
                    // The retry instance has already received the whole stream, so it only needs
                    // to be finalised.
                    su = retry;
                    valid = su.verifyFinal(signature);
                }

                if (!valid)
                    throw new CMSException("Digital signature is wrong");
            } catch (Exception e) {
                throw new CMSException("Digital signature verification failed. please check key pair correct.");
            }


        }
    }

    public CertPath getCertPath() {
        return certPath;
    }


    /**
     * Builds a fresh digest from the fixed provider on each call, feeds the filter the same bytes
     * first, and wraps any failure as a CMSException carrying the exception's text.
     */
    private byte[] toDigest(byte[] message) throws CMSException {
        try {
            zenvetia.core.javax.crypto.MessageDigest md = zenvetia.core.javax.crypto.MessageDigest.getInstance(digestAlg,
                "ZenveTia_advance");

            if (digestOutputFilter != null)
                digestOutputFilter.update(message);

            md.update(message);
            return md.digest();
        } catch (Exception e) {
            throw new CMSException(e.toString());
        }
    }

    private byte[] toDigest(InputStream is) throws CMSException {
        try {
            zenvetia.core.javax.crypto.MessageDigest md = zenvetia.core.javax.crypto.MessageDigest.getInstance(digestAlg,
                "ZenveTia_advance");
            int length = 1024;
            byte[] readBuffer = new byte[length];
            int readLength = 0;
            // Reads in 1024-byte chunks; the filter and the digest receive identical slices.
            while ((readLength = is.read(readBuffer)) > 0) {
                if (digestOutputFilter != null)
                    digestOutputFilter.update(readBuffer, 0, readLength);
                md.update(readBuffer, 0, readLength);
            }
            return md.digest();
        } catch (Exception e) {
            throw new CMSException(e.toString());
        }
    }

    private byte[] sign() throws CMSException {
        try {
        	KICASignature sig;

        	// Without an explicit provider, names that KicaUtil.nvl turns into an empty string are
        	// skipped, and the first other name is used.
        	if(provider == null){
        		// no provider set: use the first installed provider with a non-empty name
        		Provider[] providers = Security.getProviders();
        		if(providers == null || providers.length == 0){
        			// An empty provider list raises a bare Exception, which the catch below wraps
        			// into a CMSException.
        			throw new Exception();
        		}

        		String providername = null;

        		for (int i = 0; i < providers.length; i++) {
        			providername = providers[i].getName();
        			providername = KicaUtil.nvl(providername);

        			if (!providername.equals("")) {
        				break;
        			}
        		}
        		sig = KICASignature.getInstance(sigAlg, providername);
        	}else{
        		sig = KICASignature.getInstance(sigAlg, provider);
        	}
            sig.initSign(privKey);
            // The encoding is kept in toBeSigned so that the stored bytes match exactly what was
            // signed.
            toBeSigned = new SignedAttributes(signedAttributes).encode();
            sig.update(toBeSigned);
            return sig.sign();
        } catch (Exception e) {
            throw new CMSException(e.toString());
        }
    }


    /**
     * Checks the signature over toBeSigned with the signer certificate's public key; a sigAlg of
     * "RDN_RSA" is permanently rewritten to "SHA1/RSA".
     */
    public void verifySignature(byte[] decryptKey, byte[] iv, String cipherAlgo) throws CMSException {
        try {
            if (sigAlg.equals("RDN_RSA"))
                sigAlg = "SHA1/RSA";
            KICASignature sig = KICASignature.getInstance(sigAlg, "ZenveTia_advance");
            sig.initVerify(signerCert.getPublicKey());
            sig.update(toBeSigned);

            boolean truth = false;
            try {
                // Exceptions from the first check are swallowed so that the decrypt-and-retry step
                // below still runs.
                truth = sig.verify(signature);
            } catch (Exception e) {
            }
            // a failed check is taken to mean the signature value is encrypted:
            // decrypt it when a key is given and verify again
            if (!truth) {
                // Without a key, the second attempt repeats the first on a new instance, and this
                // time its exceptions propagate.
                if (decryptKey != null) {
                    CipherUtil cipher = new CipherUtil(cipherAlgo);
                    try {
                        if (iv == null)
                            cipher.decryptInit(decryptKey);
                        else
                            cipher.decryptInit(decryptKey, iv);
                        // Replaces the stored signature with the decrypted bytes, keeping only the
                        // decryptUpdate output.
                        signature = cipher.decryptUpdate(signature);
                        cipher.decryptFinal();
                    } catch (Exception e) {
                        CMSException ex = new CMSException("Digital signature value decryption failed. please check key pair correct.");
                        ex.initCause(e);
                        throw ex;
                    }
                }

                sig = KICASignature.getInstance(sigAlg, "ZenveTia_advance");
                sig.initVerify(signerCert.getPublicKey());
                sig.update(toBeSigned);
                truth = sig.verify(signature);
                if (!truth)
                    throw new CMSException("Digital signature verification failed.");
            }
        } catch(CMSException e) {
            // Rethrown unchanged so specific messages survive; other exceptions are wrapped with
            // their cause attached.
            throw e;
        } catch (Exception e) {
            CMSException ex = new CMSException("Digital signature verification failed. please check key pair correct.");
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Scans the signed attributes for the first one of the fixed digest type and returns its first
     * value as OctetString bytes, or null; verify only calls it when the set is non-null.
     */
    public byte[] getAttributeDigest() {
        Iterator it = signedAttributes.iterator();
        Attribute att;
        while (it.hasNext()) {
            att = (Attribute) it.next();
            if (att.getType().equals("1.2.840.113549.1.9.4")) {
                return ((OctetString) att.getValues().elementAt(0)).getBytes();
            }
        }

        return null;
    }
}
