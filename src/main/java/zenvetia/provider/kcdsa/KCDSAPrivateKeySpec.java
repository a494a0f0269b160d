/*
 * A DSAPrivateKeySpec under a KCDSA name, passing x, p, q and g through unchanged.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;

public class KCDSAPrivateKeySpec extends DSAPrivateKeySpec{
  public KCDSAPrivateKeySpec(BigInteger x,BigInteger p, BigInteger q, BigInteger g){
    super(x,p,q,g);
  }
}
