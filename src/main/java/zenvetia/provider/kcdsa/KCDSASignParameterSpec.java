/*
 * Carries the public value y that a signer needs before signing starts; the no-argument
 * constructor leaves y null.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSASignParameterSpec implements AlgorithmParameterSpec{
  private BigInteger y;

  public KCDSASignParameterSpec(BigInteger y){
    this.y = y;
  }

  public KCDSASignParameterSpec(){};

  public BigInteger getY(){
    return this.y;
  }

}
