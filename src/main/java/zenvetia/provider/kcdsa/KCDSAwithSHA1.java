/*
 * Binds KCDSAwithAnyMD to SHA1 from the named provider; a lookup failure leaves md null.
 */
package zenvetia.provider.kcdsa;

import zenvetia.core.javax.crypto.MessageDigest;

public class KCDSAwithSHA1 extends KCDSAwithAnyMD{
  public KCDSAwithSHA1(){
    try{ md = MessageDigest.getInstance("SHA1", "ZenveTia_advance"); }
    catch(Exception e){ e.printStackTrace() ; }
  }
}
