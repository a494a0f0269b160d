/*
 * Checked exception, with an optional message, that CertPath raises for signer or chain failures.
 */
package zenvetia.crypto.pkcs7;

public class CMSException extends Exception {
  public CMSException(){ super(); }
  public CMSException(String msg) { super(msg); }
}
