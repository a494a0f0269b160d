/*
 * Decodes EnvelopedData: it skips the version and an optional context-class originatorInfo, turns
 * each SEQUENCE in recipientInfos into a RecipientInfo, and hands the next component to
 * EncryptedContentInfo. Each part is re-encoded and then decoded again by its own class.
 */
package zenvetia.crypto.pkcs7;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.Sequence;

/**
 * EnvelopedData ::= SEQUENCE { version, [0] originatorInfo (CMS), recipientInfos SET,
 * encryptedContentInfo, [1] unprotectedAttrs (CMS) } (RFC 2315, RFC 5652)
 */
public class EnvelopedData extends Sequence {
	private Set recipientInfos = new LinkedHashSet();
	private EncryptedContentInfo encryptedContentInfo;

	public EnvelopedData(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		// Index 0 holds the version, which is never read.
		int i = 1;
		if (components.size() < 3)
			throw new Asn1Exception("EnvelopedData decode fail...");
		// originatorInfo
		if (((Asn1) components.elementAt(i)).getTagClass() == (byte) 0x80)
			i++;
		// recipientInfos and encryptedContentInfo must follow the optional field; with
		// originatorInfo present, i is 2, so at least 4 components are needed.
		if (components.size() < i + 2 || !(components.elementAt(i) instanceof Constructed))
			throw new Asn1Exception("EnvelopedData decode fail...");
		// recipientInfos: key transport only
		Vector v = ((Constructed) components.elementAt(i++)).getComponents();
		for (int j = 0; j < v.size(); j++)
			if (v.elementAt(j) instanceof Sequence)
				recipientInfos.add(new RecipientInfo(((Asn1) v.elementAt(j)).encode()));
		encryptedContentInfo = new EncryptedContentInfo(((Asn1) components.elementAt(i)).encode());
	}

	public Set getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}
}
