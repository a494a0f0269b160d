/*
 * Decodes an OriginatorInfo sequence by re-encoding its first component and parsing it as a
 * CertificateSet; any later components are not read.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;

public final class OriginatorInfo extends Sequence {
  private CertificateSet certs;

  public OriginatorInfo(byte[] encoded) throws Asn1Exception {
    doDecode(encoded);
    int i = 0;
    this.certs = new CertificateSet(((Asn1)components.elementAt(i++)).encode());
  }

  public CertificateSet getCertificateSet() {
    return this.certs;
  }
}
