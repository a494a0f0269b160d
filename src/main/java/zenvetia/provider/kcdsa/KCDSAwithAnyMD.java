/*
 * Signs and verifies KCDSA signatures, hashing every step with whatever digest a subclass places
 * in md. Signing needs y, normally from engineSetParameter, before engineInitSign runs.
 * engineInitSign picks a random k, hashes w = g^k mod p into R and starts the digest with z, the
 * low 512 bits of y. Message bytes then arrive through engineUpdate, and engineSign combines R
 * with H(z||m) into s. Verification starts the digest with z in engineInitVerify, rebuilds w from
 * y, s and e, and compares its hash with r. Both paths leave md primed with z again, so one object
 * can handle further messages.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.SignatureSpi;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.util.RandomUtil;

public class KCDSAwithAnyMD extends SignatureSpi{
  KCDSASignParameterSpec kcdsaSignParamSpec;

  private BigInteger x, y, z ;
  /**
   * This is the number of low-order bits of y kept as z, so z = y mod 2^512.
   */
  private int        l = 512 ;
  private BigInteger p, q, g ;
  private BigInteger k, w, e, s, r, u, W ;
  /**
   * R is the digest of the padded w made in engineInitSign; engineSign XORs it with the message
   * hash and sends it as the r part of the signature.
   */
  byte[] R;
  KCDSAPrivateKey prikey;

  BigInteger Zero = BigInteger.ZERO;
  BigInteger One = BigInteger.ONE;
  BigInteger Two = BigInteger.TWO;

  protected MessageDigest  md;
  protected String  mdOid;
  protected void engineSetParameter(String param, Object value) throws InvalidParameterException{}  //not supported
  protected Object engineGetParameter(String param) throws InvalidParameterException{ return null ;}    //not supported

  protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException{
    if (!(params instanceof KCDSASignParameterSpec))
      throw new InvalidAlgorithmParameterException("Not KCDSASignParameterSpec Object!!");

    this.kcdsaSignParamSpec = (KCDSASignParameterSpec)params;
    // engineInitSign derives z from this y, so it must be set before signing starts.
    this.y = kcdsaSignParamSpec.getY();
  }

  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException{
    md.reset();
    KCDSAPublicKey pubkey = (KCDSAPublicKey)publicKey;
    y = pubkey.getY();
    DSAParams dsaParams = pubkey.getParams();
    p = dsaParams.getP();
    q = dsaParams.getQ();
    g = dsaParams.getG();
    // z is the least significant l bits of y
    z = y.mod(Two.pow(l)); 
    md.update(z.toByteArray());
  }

  protected void engineUpdate(byte b) throws SignatureException{
    byte[] t = new byte[1];
    t[0] = b;
    md.update(t, 0, 1);
  }

  protected void engineUpdate(byte[] b, int off, int len) throws SignatureException{
    md.update(b, off, len);
  }

  protected boolean engineVerify(byte[] sigBytes) throws SignatureException{
    KCDSASign signature = new KCDSASign(sigBytes);
    BitString br = signature.getR();
    byte[] rBytes = br.getBytes();
    r = new BigInteger(1, rBytes);
    s = signature.getS();
    
    // s must lie strictly between 0 and q; on rejection the digest is restarted with z so the next
    // verification still hashes z first.
    if(!(s.compareTo(Zero) > 0 && s.compareTo(q)<0)) {
      md.reset();
      md.update(z.toByteArray());
      return false;
    }
    
    byte[] h = md.digest();  // hash of z followed by the message
    
    // e = (r XOR H(z||m)) mod q, the same value engineSign derived from R and h.
    BigInteger rxorh = r.xor(new BigInteger(1,h));
    e = rxorh.mod(q);
    // The signer's w is recomputed as y^s · g^e mod p, then put in the same 128-byte form that
    // engineInitSign hashed.
    W = (y.modPow(s,p)).multiply(g.modPow(e,p)).mod(p);

    byte[] wBytes = W.toByteArray();
    // toByteArray adds a zero sign byte when the top bit is set; for example, a 1024-bit W gives
    // 129 bytes, which are trimmed here to 128.
    if(wBytes[0] == 0)
    	wBytes = subBytes(wBytes, 1, wBytes.length-1);
    
    if(wBytes.length < 128)
    	wBytes = I2OSP(wBytes, 128);
  
    BigInteger rPrime = new BigInteger(1,md.digest(wBytes));
    md.update(z.toByteArray());  // z starts the hash of the next message
    
    if(r.compareTo(rPrime) == 0)
      return true;
    else
      return false;
  }
  
  // left-pads the bytes with zeros up to k bytes
  private byte[] I2OSP(byte[] bytes, int k) {
	// Arrays already k bytes or longer come back unchanged; a 125-byte input gets three leading
	// zero bytes.
	if (bytes.length < k) {
		byte[] newResult = new byte[k];
		System.arraycopy(bytes, 0,
				newResult, k - bytes.length, bytes.length);
		bytes = newResult;
	} else if (bytes.length == k) {
		return bytes;
	}
	return bytes;
  }  
  public byte[] subBytes(byte[] src, int begin, int end) {
  	// end is inclusive, so subBytes(a, 1, a.length-1) drops just the first byte.
  	int length = end - begin + 1; 
  	byte[] result = new byte[length];
  	System.arraycopy(src, begin, result, 0, length); 
  	return result;
  }
  
  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    md.reset();
    prikey = (KCDSAPrivateKey) privateKey;

    x = prikey.getX();
    p = prikey.getP();
    q = prikey.getQ();
    g = prikey.getG();

    // With a 160-bit q this is 2^160 and KSEED below is 20 bytes; q.bitLength()/8 rounds down.
    BigInteger twoPowQBits = Two.pow(q.bitLength()); // 2^(bit length of q)
    byte[] wBytes = null;
    
    // The loop retries with a new k until k is nonzero, w is shorter than 1024 bits and R's top
    // bit is set, so that r spans the full digest length.
    do {
			byte[] KSEEDbyte = RandomUtil.genRand(q.bitLength()/8);
			
			byte[] KKEYbyte = RandomUtil.genRand(20);
			
			BigInteger KSEED = new BigInteger(KSEEDbyte);
			BigInteger KKEY = new BigInteger(KKEYbyte);
			// KSEED and KKEY are read as signed values, and mod keeps KVAL within 0 to 2^|q| − 1.
			BigInteger KVAL = KKEY.add(KSEED).mod(twoPowQBits);
			
		    Random prng = new SecureRandom(KVAL.toByteArray());
		    // The generator seeded from KVAL yields up to |q| bits, which mod reduces into 0 to q
		    // − 1.
		    k = new BigInteger(q.bitLength(), prng).mod(q);
		    w = g.modPow(k,p); 
		    wBytes = w.toByteArray();
		    if(wBytes[0] == 0) // strip the sign byte
		    	wBytes = subBytes(wBytes, 1, wBytes.length-1);
		    
		    if(wBytes.length < 128)
		    	wBytes = I2OSP(wBytes, 128);

		    R = md.digest(wBytes);
		    r = new BigInteger(1,R);
	   } while (w.bitLength()>=1024 
	   	|| k.compareTo(q) > 0 
	   		 || k.compareTo(Zero) == 0 
	   		 	 || r.bitLength() != md.getDigestLength()*8);

    //h(z||m). z는 engineSetParameter로 미리 받아 둔 y에서 구한다.
    BigInteger two_l = Two.pow(l);
    // y comes from engineSetParameter or from an earlier engineInitVerify; if neither ran, y is
    // null and this call throws.
    z = y.mod(two_l);
    md.update(z.toByteArray());
    
  }

  protected byte[] engineSign() throws SignatureException {
  	// h is H(z||m): engineInitSign fed z and the update calls fed the message.
  	byte[] h = md.digest();
  	  	

		do {
	   	byte[] rxorh = getXOR(R,h);
	    e = new BigInteger(1,rxorh).mod(q);
	    // BigInteger.mod is never negative, so s lands in 0 to q − 1 even when k < e.
	    s = x.multiply(k.subtract(e)).mod(q);
		} while (s.compareTo(Zero) == 0);

		KCDSASign kcdsaSign = new KCDSASign(new BitString(R), s);

		// a fresh k and R, and z fed again, for the next message
		try { engineInitSign(prikey); }
		catch (InvalidKeyException ike) { throw new SignatureException(ike.toString()); }
		return kcdsaSign.getSignature();
  }
  
  /**
   * The result is as long as the longer input; bytes covered by digestR are XORed and the rest are
   * copied from digest. For example, {0x0F,0xF0} with {0xFF,0x00,0x11} gives {0xF0,0xF0,0x11}.
   */
  public static byte[] getXOR(byte[] digestR, byte[] digest){
  	byte [] tmp;
  	//digestR이 digest보다 항상 큰 것은 아니기 때문에 사이즈를 먼저 체크하고 새로운
  	//바이트 어레이를 만든다.
  	if(digestR.length < digest.length)
  		tmp = new byte[digest.length];
  	else
  		tmp = new byte[digestR.length];

  	System.arraycopy(digestR, 0, tmp, 0, digestR.length);

  	int i = 0;
  	
  	for(i = 0; i<digestR.length; i++)
  		tmp[i] ^= digest[i];
  	for(; i< digest.length ; i++)
  		tmp[i] = digest[i];
  	
  	return tmp;
  }

}
