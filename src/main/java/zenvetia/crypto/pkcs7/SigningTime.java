/*
 * Wraps a UTCTime as a single-valued Attribute under one fixed type OID.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.x509.Attribute;

public final class SigningTime extends Attribute {
    public SigningTime(UTCTime time) {
        super("1.2.840.113549.1.9.5", time);
    }
}
