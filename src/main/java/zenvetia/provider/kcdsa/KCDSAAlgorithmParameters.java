/*
 * Keeps KCDSA domain parameters p, q and g in two forms: as a DSAParameterSpec and as their
 * encoding, an ASN.1 sequence of three integers in that order. Initialising from a spec builds the
 * encoding. Initialising from bytes stores them and decodes the sequence back into a spec. The
 * getters return whichever form was stored, and format names are ignored throughout.
 */
package zenvetia.provider.kcdsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Sequence;

public class KCDSAAlgorithmParameters extends AlgorithmParametersSpi {
    private DSAParameterSpec      dsaParamSpec ;
    private byte[]                encoded = null ;

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof DSAParameterSpec)) {
            throw new InvalidParameterSpecException("Not a DSAParameterSpec spec") ;
        }

        DSAParameterSpec spec = (DSAParameterSpec)paramSpec ;
        dsaParamSpec = new DSAParameterSpec(spec.getP(), spec.getQ(), spec.getG()) ;

        Sequence seq = new Sequence() ;
        seq.addComponent(new zenvetia.crypto.asn1.Integer(spec.getP())) ;
        seq.addComponent(new zenvetia.crypto.asn1.Integer(spec.getQ())) ;
        seq.addComponent(new zenvetia.crypto.asn1.Integer(spec.getG())) ;
        // The p, q, g order here is the order engineInit(byte[]) uses when it reads the components
        // back by index.
        encoded = seq.encode() ;
    }

    protected void engineInit(byte[] en) throws IOException {
        encoded = en ;

        Sequence seq = null ;
        // Any decoding failure becomes an IOException carrying only the cause's text, including a
        // failed cast when the top element is not a Sequence.
        try{ seq = (Sequence)Asn1.decode(encoded) ; }
        catch(Exception e){ throw new IOException(e.toString()) ; }

        // encoded is already replaced, so a null decode result changes the bytes but keeps the
        // previous spec.
        if(seq != null){
            BigInteger p = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(0)).getBigInteger() ;
            BigInteger q = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(1)).getBigInteger() ;
            BigInteger g = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(2)).getBigInteger() ;
            dsaParamSpec = new DSAParameterSpec(p, q, g) ;
        }
    }

    protected void engineInit(byte[] en, String format) throws IOException {
        engineInit(en) ;
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // Only the ending of the class name is checked, and the stored spec is returned as is,
        // whatever matching class was asked for.
        if (!((paramSpec.getName()).endsWith("DSAParameterSpec"))) {
            throw new InvalidParameterSpecException("Not a DSAParameterSpec spec") ;
        }

        return dsaParamSpec ;
    }

    protected byte[] engineGetEncoded() throws IOException {
        // The stored array itself is returned, and it is null before any init.
        return encoded ;
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded() ;
    }

    protected String engineToString() {
        return "KCDSAParameters" ;
    }
}
