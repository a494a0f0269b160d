/*
 * An X509EncodedKeySpec for KCDSA keys that also keeps its own reference to the encoded bytes.
 */
package zenvetia.provider.kcdsa;

import java.security.spec.X509EncodedKeySpec;

public class KCDSAEncodedKeySpec extends X509EncodedKeySpec {
    private byte[] encodedKey ;
    private String format ;

    public KCDSAEncodedKeySpec(byte[] encoded) {
        super(encoded) ;
        this.encodedKey = encoded ;
    }
}
