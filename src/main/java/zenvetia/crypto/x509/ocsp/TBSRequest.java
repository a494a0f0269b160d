package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;

/**
 * RFC 6960 TBSRequest, kept as decoded; Signature signs its encode().
 */
public class TBSRequest extends Sequence {

	public TBSRequest(byte[] der) throws Asn1Exception {
		doDecode(der);
	}
}
