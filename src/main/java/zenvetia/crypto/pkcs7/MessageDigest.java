/*
 * PKCS#9 message-digest attribute carrying the supplied digest bytes as an OCTET STRING value.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.x509.Attribute;

// PKCS#9 
public final class MessageDigest extends Attribute {
  public MessageDigest(byte[] digestedContents) {
    super("1.2.840.113549.1.9.4", new OctetString(digestedContents));
  }  
}
