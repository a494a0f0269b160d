/*
 * Converts a PBEParameterSpec to and from the DER SEQUENCE of salt and iteration count. The
 * byte-array init decodes it, engineGetEncoded rebuilds it with Bouncy Castle ASN.1 types, and the
 * format arguments are ignored. One of the engineInit methods must run before the spec or the
 * encoding is read.
 */
package zenvetia.core.provider.pbe;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import zenvetia.core.javax.crypto.spec.PBEParameterSpec;

/**
 * PBE parameters, DER SEQUENCE { salt OCTET STRING, iterations INTEGER }
 */
public class PBEParameters extends AlgorithmParametersSpi {

	private PBEParameterSpec spec;

	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		if (!(paramSpec instanceof PBEParameterSpec))
			throw new InvalidParameterSpecException("Not a PBEParameterSpec");
		spec = (PBEParameterSpec)paramSpec;
	}

	protected void engineInit(byte[] params) throws IOException
	{
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(params);
			byte[] salt = ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets();
			// intValueExact throws for counts that do not fit in an int. That failure, like a
			// wrong tag or a missing element, becomes an IOException.
			int count = ASN1Integer.getInstance(seq.getObjectAt(1)).intValueExact();
			spec = new PBEParameterSpec(salt, count);
		} catch (RuntimeException e) {
			throw new IOException("Invalid PBE parameters: " + e);
		}
	}

	protected void engineInit(byte[] params, String format) throws IOException
	{
		engineInit(params);
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
	{
		// Accepts any class the project's PBEParameterSpec can be assigned to, such as
		// AlgorithmParameterSpec, and returns the stored object itself.
		// javax.crypto.spec.PBEParameterSpec is refused.
		if (!paramSpec.isAssignableFrom(PBEParameterSpec.class))
			throw new InvalidParameterSpecException("Not a PBEParameterSpec");
		return spec;
	}

	protected byte[] engineGetEncoded() throws IOException
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DEROctetString(spec.getSalt()));
		v.add(new ASN1Integer(BigInteger.valueOf(spec.getIterationCount())));
		return new DERSequence(v).getEncoded();
	}

	protected byte[] engineGetEncoded(String format) throws IOException
	{
		return engineGetEncoded();
	}

	protected String engineToString()
	{
		return "PBEParameters";
	}
}
