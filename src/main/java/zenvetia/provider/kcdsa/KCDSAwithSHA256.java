/*
 * Binds KCDSAwithAnyMD to SHA-256 from the named provider; a lookup failure leaves md null.
 */
package zenvetia.provider.kcdsa;

import zenvetia.core.javax.crypto.MessageDigest;

public class KCDSAwithSHA256 extends KCDSAwithAnyMD{
  public KCDSAwithSHA256(){
    try{ md = MessageDigest.getInstance("SHA-256", "ZenveTia_advance"); }
    catch(Exception e){ e.printStackTrace() ; }
  }
}
