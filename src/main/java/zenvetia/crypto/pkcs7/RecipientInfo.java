package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;

/**
 * RecipientInfo ::= SEQUENCE { version, issuerAndSerialNumber or [0] subjectKeyIdentifier,
 * keyEncryptionAlgorithm, encryptedKey OCTET STRING } (RFC 2315, RFC 5652 KeyTransRecipientInfo)
 */
public class RecipientInfo extends Sequence {
	private byte[] encryptedKey;

	public RecipientInfo(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		for (int i = components.size() - 1; i >= 0 && encryptedKey == null; i--)
			if (components.elementAt(i) instanceof OctetString)
				encryptedKey = ((OctetString) components.elementAt(i)).getContents();
		if (encryptedKey == null)
			throw new Asn1Exception("RecipientInfo decode fail...");
	}

	/**
	 * @return the encrypted content-encryption key
	 */
	public byte[] getEncryptedKey() {
		return encryptedKey;
	}
}
