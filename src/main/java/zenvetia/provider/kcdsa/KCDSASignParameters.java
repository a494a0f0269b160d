/*
 * Holds a single BigInteger y as algorithm parameters. y is taken either from a
 * KCDSASignParameterSpec or from its byte form, and it is encoded back with toByteArray. Format
 * strings are ignored.
 */
package zenvetia.provider.kcdsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class KCDSASignParameters extends AlgorithmParametersSpi{
  private BigInteger  y ;

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
    if (!(paramSpec instanceof KCDSASignParameterSpec))
      throw new InvalidParameterSpecException("Not a DSAparam spec");
    y = ((KCDSASignParameterSpec)paramSpec).getY();
  }

  protected void engineInit(byte[] b) throws IOException{
    // The bytes are read as signed big-endian, so a first byte of 0x80 or more gives a negative y.
    y = new BigInteger(b);
  }

  protected void engineInit(byte[] b, String format) throws IOException{
    engineInit(b);
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
    // No spec is rebuilt; callers get null whatever class they ask for.
    return null;
  }

  protected byte[] engineGetEncoded() throws IOException {
    return y.toByteArray() ;
  }

  protected byte[] engineGetEncoded(String format) throws IOException {
    return engineGetEncoded() ;
  }

  protected String engineToString() {
    return "KCDSASignParameters" ;
  }
}
