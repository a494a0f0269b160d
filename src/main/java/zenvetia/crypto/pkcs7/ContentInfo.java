/*
 * Models the PKCS#7 ContentInfo SEQUENCE: a content-type OID followed by optional content under an
 * explicit context tag [0]. It is built either from an OID and content or by decoding DER bytes.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

// RFC 2315
public final class ContentInfo extends Sequence {
  private Oid contentType;
  private Asn1 content = null;

  public ContentInfo(String oid, Asn1 content) {
    this.contentType = new Oid(oid);
    addComponent(contentType);

    if(content != null) {
      this.content = content;
      // Context-specific class with tag number 0, wrapping the content explicitly.
      Explicit exp = new Explicit((byte)0x80, 0);
      exp.addComponent(content);
      addComponent(exp);
    }
  }

  public ContentInfo(byte[] encoded) throws Asn1Exception {
    doDecode(encoded);

    int i = 0;
    contentType = (Oid)components.elementAt(i++);
    // A one-component sequence carries no content, so content stays null.
    if(i == components.size())
      return;
    Explicit exp = (Explicit)components.elementAt(1);
    this.content = exp.getComponent();
  }

  public String getContentType() {
    return contentType.getOid();
  }

  public Asn1 getContent() {
    return this.content;
  }
}
