package zenvetia.crypto.pkcs7;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType, contentEncryptionAlgorithm,
 * encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL } (RFC 2315)
 */
public class EncryptedContentInfo extends Sequence {
	private String contentType;
	private AlgorithmId algorithm;
	private byte[] iv;
	private byte[] encryptedContent;

	public EncryptedContentInfo(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		if (components.size() < 2 || !(components.elementAt(0) instanceof Oid)
				|| !(components.elementAt(1) instanceof Sequence))
			throw new Asn1Exception("EncryptedContentInfo decode fail...");
		contentType = ((Oid) components.elementAt(0)).getOid();
		algorithm = new AlgorithmId((Asn1) components.elementAt(1));

		// parameters: OCTET STRING iv, or RC2 SEQUENCE { version, iv }
		Asn1 params = algorithm.getParameters();
		if (params instanceof OctetString) {
			iv = ((OctetString) params).getContents();
		} else if (params instanceof Sequence) {
			Vector v = ((Sequence) params).getComponents();
			for (int i = 0; i < v.size(); i++)
				if (v.elementAt(i) instanceof OctetString)
					iv = ((OctetString) v.elementAt(i)).getContents();
		}

		if (components.size() > 2) {
			Asn1 c = (Asn1) components.elementAt(2);
			if (c instanceof Primitive) {
				encryptedContent = ((Primitive) c).getContents();
			} else {
				// constructed: the contents of the inner OCTET STRINGs joined
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Vector v = ((Constructed) c).getComponents();
				for (int i = 0; i < v.size(); i++) {
					byte[] b = ((Primitive) v.elementAt(i)).getContents();
					out.write(b, 0, b.length);
				}
				encryptedContent = out.toByteArray();
			}
		}
	}

	public String getContentType() {
		return contentType;
	}

	public AlgorithmId getContentEncryptionAlgorithm() {
		return algorithm;
	}

	/**
	 * @return the IV of the algorithm parameters, or null when absent
	 */
	public byte[] getIV() {
		return iv;
	}

	/**
	 * @return the encrypted content, or null when absent
	 */
	public byte[] getEncryptedContent() {
		return encryptedContent;
	}
}
