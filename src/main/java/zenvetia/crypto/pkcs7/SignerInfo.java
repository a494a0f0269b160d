/*
 * Represents one signer's entry as an ASN.1 Sequence, both built and decoded. The building
 * constructor appends components in this order: version, issuer and serial number, digest
 * algorithm, optional [0]-tagged signed attributes, signature algorithm and the signature as an
 * octet string. The decoding constructor parses encoded bytes and picks a layout from the version
 * and the component count. It fills the fields that Signer reads back through the getters.
 */
package zenvetia.crypto.pkcs7;

import java.util.Iterator;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.crypto.x509.Attribute;
import zenvetia.provider.oid.OID;

public final class SignerInfo extends Sequence {
    /**
     * The building constructor encodes this default of 1; decoding overwrites it.
     */
    private int version = 1;
    private IssuerAndSerialNumber issuer;
    /**
     * Set only for version 3 when the identifier component has tag number 0; issuer then stays
     * null.
     */
    private byte[] ski;
    private AlgorithmId digestAlgo;
    private AlgorithmId signatureAlgo;

    private SignedAttributes signedAtts;
    private byte[] signature;
    /**
     * First value of the digest attribute, cached during decoding; null when built or when no such
     * attribute is present.
     */
    private byte [] signedAttrsMessageDigestValue;

    /**
     * A null attribute set leaves out the [0] component entirely; any failure is rethrown as a
     * CMSException carrying the original text.
     */
    public SignerInfo(IssuerAndSerialNumber issuerAndSerial, AlgorithmId digestAlgo, Set signedAtts, String sigAlgName, byte[] signature) throws CMSException {
        try {
            addComponent(new zenvetia.crypto.asn1.Integer(version));
            issuer = issuerAndSerial;
            addComponent(issuerAndSerial);
            this.digestAlgo = digestAlgo;
            addComponent(digestAlgo);
            if ( signedAtts == null )
                this.signedAtts = null;
            else {
                this.signedAtts = new SignedAttributes(signedAtts);
                this.signedAtts.setTagNumber(0);
                // context-specific tag class
                this.signedAtts.setTagClass((byte) 0x80);
                addComponent(this.signedAtts);
            }
            // Only the part after WITH or the last slash is mapped to an OID; for example, "RSA"
            // stays "RSA".
            signatureAlgo = new AlgorithmId(OID.getAlgOid(getEncryptionAlgorithm(sigAlgName)), false);
            addComponent(signatureAlgo);
            this.signature = signature;
            addComponent(new OctetString(signature));
        } catch (Exception e) {
            throw new CMSException(e.toString());
        }
    }

    /**
     * Example: "sha256withRSA" uppercases to "SHA256WITHRSA", WITH is found at index 6, and "RSA"
     * is returned; "SHA1/RSA" gives "RSA"; a name with neither is returned uppercased; a name
     * starting with WITH or a slash is returned whole because idx must be greater than 0.
     */
    static String getEncryptionAlgorithm(String signAlgorithm) {
        signAlgorithm = signAlgorithm.toUpperCase();
        int idx = signAlgorithm.indexOf("WITH");
        if (idx > 0) {
            return signAlgorithm.substring(idx + "WITH".length());
        } else {
            idx = signAlgorithm.lastIndexOf("/");
            if (idx > 0) {
                return signAlgorithm.substring(idx + "/".length());
            }
            else {
                return signAlgorithm;
            }
        }
    }



    public SignerInfo(byte[] encoded) throws Asn1Exception {
        doDecode(encoded);
        int i = 0;
        version = ((zenvetia.crypto.asn1.Integer)components.elementAt(i++)).getInt();
        // Version 3 expects the signer identifier, digest algorithm, signed attributes, signature
        // algorithm and signature, in that order.
        if(version == 3) {
            try {
                if(((Asn1)components.elementAt(i)).getTagNumber() == 0)
                    ski = ((Primitive)components.elementAt(i++)).getBytes();
                else
                    issuer = new IssuerAndSerialNumber(((Asn1)components.elementAt(i++)).encode());

                digestAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());

                signedAtts = new SignedAttributes(((Asn1) components.elementAt(i)).encode());

                i++;
                signedAttrsMessageDigestValue = findMessageDigest(signedAtts);

                signatureAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
                signature = ((OctetString)components.elementAt(i)).getBytes();
            }
            catch  (Asn1Exception asn1e) {
                asn1e.printStackTrace();
                i=0;
                i++; //version
                digestAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());

                signedAtts = new SignedAttributes(((Asn1) components.elementAt(i)).encode());

                i++;
                signedAttrsMessageDigestValue = findMessageDigest(signedAtts);

                signatureAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
                signature = ((OctetString)components.elementAt(i)).getBytes();
            }

        } else if (components.size() == 6 || components.size() == 7) {
            issuer = new IssuerAndSerialNumber(((Asn1)components.elementAt(i++)).encode());
            digestAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
            signedAtts = new SignedAttributes(((Asn1)components.elementAt(i++)).encode());
            signedAttrsMessageDigestValue = findMessageDigest(signedAtts);
            signatureAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
            signature = ((OctetString)components.elementAt(i)).getBytes();
        } else if (components.size() == 5) {
            i=1;
            issuer = new IssuerAndSerialNumber(((Asn1)components.elementAt(i++)).encode());
            digestAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
            signatureAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
            signature = ((OctetString)components.elementAt(i)).getBytes();
        } else {
            throw new Asn1Exception("SignerInfo decode fail...");
        }
    }

    /**
     * Same scan as Signer.getAttributeDigest: the first value of the first attribute of the fixed
     * digest type, or null.
     */
    private static byte[] findMessageDigest(SignedAttributes atts) {
        for (Iterator it = atts.getAttributes().iterator(); it.hasNext(); ) {
            Attribute a = (Attribute) it.next();
            if (a.getType().equals("1.2.840.113549.1.9.4"))
                return ((OctetString) a.getValues().elementAt(0)).getBytes();
        }
        return null;
    }

    public byte[] getSignedAttrsMessageDigestValue(){
        return signedAttrsMessageDigestValue;
    }

    /**
     * A null result makes Signer verify the signature directly over the message.
     */
    public Set getSignedAttributes() {
        if ( signedAtts != null )
            return signedAtts.getAttributes();
        return null;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getDigestAlgorithm() {
        return OID.getAlgName(digestAlgo.getOid());
    }

    public String getSignatureAlgorithm() {
        return OID.getAlgName(signatureAlgo.getOid());
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuer;
    }

    public byte[] getSubjectKeyIdentifier() {
        return ski;
    }

    /**
     * Re-encodes the decoded attribute set; Signer feeds these bytes to signature verification.
     */
    public byte[] getToBeSigned() {
        if ( signedAtts != null )
            return signedAtts.encode();
        return null;
    }

    public int getVersion() {
        return version;
    }
}
