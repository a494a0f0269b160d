/*
 * A DSAPublicKeySpec under a KCDSA name, passing y, p, q and g through unchanged.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.spec.DSAPublicKeySpec;

public class KCDSAPublicKeySpec extends DSAPublicKeySpec{
  public KCDSAPublicKeySpec(BigInteger y,BigInteger p, BigInteger q, BigInteger g){
    super(y,p,q,g);
  }
}
