/*
 * Builds and reads a private key structure of version 0, algorithm identifier, key octet string
 * and an optional [0] explicit attribute carrying a random value as a bit string under OID
 * 1.2.410.200004.10.1.1.3. The byte-array constructor decodes such an encoding and recovers the
 * random value, and encrypt encodes the whole object and wraps the ciphertext in an
 * EncryptedPrivateKeyInfo.
 */
package zenvetia.crypto.pkcs;

import zenvetia.core.javax.crypto.KICACipher;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * PrivateKeyInfo
 *
 *<pre>
 *PrivateKeyInfo
 *
 * PrivateKeyInfo ::=
 *	SEQSENCE ::= {
 * 		Integer { 0 },
 * 		AlgorithmIdentifier,
 * 		OctetString ,
 * 		[0] Explicit (optinal)
 * 	}
 *	
 * attribute ::=
 * 		SEQUENCE ::= {
 * 		OID (1.2.410.200004.10.1.1.3),
 * 		SET :: {
 * 			BIT STRING :: [0123456789abcdef]
 * 		}
 * 	}
 * 
 *</pre>
 *
 * 
*/

public class PrivateKeyInfo extends Sequence{
  
  private  AlgorithmId privAlgo;
  private  byte[] encodedKey;
  private  byte[] privAttribute = null;
  /**
   * Random value from the attribute; stays null when the structure carries none.
   */
  private  byte[] ran = null;
  private int version = 0;

  ///////////////////////////////////////////////
  /**
   * get PrivateKey value
   */
  public PrivateKeyInfo (AlgorithmId sAlgo, byte[] encodedKey)
  {
	//version
	addComponent (new zenvetia.crypto.asn1.Integer (0));
    privAlgo = sAlgo;
    addComponent (sAlgo);
    this.encodedKey = encodedKey;
    addComponent (new OctetString (encodedKey));
  }
  /**
   * get PrivateKey value and RandomNumber
   */
  public PrivateKeyInfo (AlgorithmId sAlgo, byte[] encodedKey, byte[] ran)
  {
	//version
	addComponent (new zenvetia.crypto.asn1.Integer (0));
    privAlgo = sAlgo;
    addComponent (sAlgo);
    this.encodedKey = encodedKey;
    addComponent (new OctetString (encodedKey));
    
    this.ran = ran;
    // The attribute nests as [0] { SEQUENCE { OID, SET { BIT STRING } } }, the same shape the
    // decoding constructor walks.
    BitString bitstring = new BitString(ran);
    SetOf setof = new SetOf();
    setof.addComponent(bitstring);
  
    Sequence seq = new Sequence();
    seq.addComponent(new Oid("1.2.410.200004.10.1.1.3"));
    seq.addComponent(setof);

    Explicit explicit = new Explicit((byte)0x80, 0);
    explicit.addComponent(seq);
    addComponent(explicit);
  }
  
  public PrivateKeyInfo (byte[] encoded) throws Asn1Exception
  {
    doDecode (encoded);
    int iVectorLength = components.size();
    // Element 0, the version integer, is skipped without being checked.
    privAlgo = new AlgorithmId ((Asn1)components.elementAt (1));
    encodedKey = ((OctetString)components.elementAt (2)).getBytes ();
    // Only the fourth element is read as the explicit attribute; any elements after it are
    // ignored.
    if( iVectorLength > 3 ){
    	Explicit explicit = (Explicit)components.elementAt(3);
		Sequence seq = null;
		// Stops at the first sequence whose OID matches; if none matches, ran stays null. Each
		// sequence must begin with an OID, or the cast throws.
		for(int i=0; i<explicit.getComponents().size(); i++)
		{
			seq = (Sequence)explicit.getComponents().elementAt(i);
			Oid oid = (Oid)seq.getComponents().elementAt(0);
			if(oid.getOid().equals("1.2.410.200004.10.1.1.3"))
			{
				SetOf setof = (SetOf)seq.getComponents().elementAt(1);
				// Only the first bit string in the set is taken.
				BitString bitString = (BitString)setof.getComponents().elementAt(0);
				ran = bitString.getBytes();
				break;
			}	    			
		}
	}
  }

  public AlgorithmId getAlgorithmId ()
  {
    return privAlgo;
  }

  public byte[] getEncodedKey ()
  {
    return encodedKey;
  }
  
  public byte[] getRandom() {
		return ran;
  }
  
  public byte[] encrypt(String passwd) 
  {
	  try {
		  //encrypt PrivateKeyInfo for PBEWithSHA1AndSEED-CBC
		  byte [] salt = new byte[8];
		  // A fresh 8-byte salt on each call makes two encryptions of the same key and password
		  // give different outputs.
		  new java.security.SecureRandom().nextBytes(salt);
		  PBEParameterSpec paramsSpec = new PBEParameterSpec(salt, 2048);
	  	  
		  // The provider is registered before both getInstance calls name it.
		  zenvetia.core.provider.ZenveTia.addProvider();
		  java.security.AlgorithmParameters algParams = java.security.AlgorithmParameters.getInstance("PBEwithSHA1andSEED-CBC", "ZenveTia_advance"); 
	  	  algParams.init(paramsSpec);
		  
	  	  // The password bytes come from the platform default charset.
	  	  PBEKey pbeKey = new PBEKey(passwd.getBytes());

		  KICACipher cipher = KICACipher.getInstance("PBEwithSHA1andSEED-CBC", "ZenveTia_advance");
		  cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, pbeKey, paramsSpec);
			
		  // The whole structure, version and attribute included, is encrypted.
		  byte [] encrypted = cipher.doFinal(this.encode());
		  
		  // algParams was initialised with the salt and count, so they are carried next to the
		  // ciphertext for decryption, under the KISA OID of pbeWithSHA1AndSEED-CBC.
		  return new EncryptedPrivateKeyInfo(new AlgorithmId("1.2.410.200004.1.15", algParams), encrypted).encode();

	  } catch (Exception e) {
		 // Any failure is only printed, and the caller receives null.
		 e.printStackTrace();
		 return null;
	  }
  }
  
}
