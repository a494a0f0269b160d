/*
 * Fixes the KCDSAwithAnyMD digest to HAS160 from the named provider; a lookup failure is only
 * printed, which leaves md null.
 */
package zenvetia.provider.kcdsa;

import zenvetia.core.javax.crypto.MessageDigest;

public class KCDSAwithHAS160 extends KCDSAwithAnyMD{
  public KCDSAwithHAS160(){
    mdOid = "";
    try{ 
    	md = MessageDigest.getInstance("HAS160", "ZenveTia_advance"); 
    	}
    catch(Exception e){ 
    	e.printStackTrace() ; 
    	}
  }
}
