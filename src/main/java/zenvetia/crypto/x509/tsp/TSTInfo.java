package zenvetia.crypto.x509.tsp;

import java.math.BigInteger;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.GeneralizedTime;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;

/**
 * RFC 3161 TSTInfo: version, policy, messageImprint, serialNumber, genTime, accuracy OPTIONAL,
 * ordering DEFAULT FALSE, nonce OPTIONAL, [0] tsa OPTIONAL, [1] extensions OPTIONAL.
 */
public class TSTInfo extends Sequence {

	private byte[] hashedBytes;
	private BigInteger serialNumber;
	private GeneralizedTime genTime;
	private BigInteger nonce = null;

	public TSTInfo(byte[] der) throws Asn1Exception {
		doDecode(der);
		try {
			Vector imprint = ((Sequence) components.elementAt(2)).getComponents();
			hashedBytes = ((OctetString) imprint.elementAt(1)).getBytes();
			serialNumber = ((zenvetia.crypto.asn1.Integer) components.elementAt(3)).getBigInteger();
			genTime = (GeneralizedTime) components.elementAt(4);
			// the nonce is the only universal INTEGER after genTime
			for (int i = 5; i < components.size(); i++) {
				Asn1 a = (Asn1) components.elementAt(i);
				if (a instanceof zenvetia.crypto.asn1.Integer && a.getTagClass() == 0) {
					nonce = ((zenvetia.crypto.asn1.Integer) a).getBigInteger();
				}
			}
		} catch (RuntimeException e) {
			throw new Asn1Exception("TSTInfo decode fail: " + e);
		}
	}

	/**
	 * @return the hashedMessage of the messageImprint
	 */
	public byte[] getHashedBytes() {
		return hashedBytes;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public GeneralizedTime getGenTime() {
		return genTime;
	}

	/**
	 * @return null when the token has no nonce
	 */
	public BigInteger getNonce() {
		return nonce;
	}
}
