package zenvetia.crypto.pkcs;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

/**
 *
 * EncryptedPrivateKeyInfo
 *
 *<pre>
 *EncryptedPrivateKeyInfo
 *
 * EncryptedPrivateKeyInfo ::= 
 *	SEQSENCE ::= {
 * 		AlgorithmIdition,
 * 		Octet String
 * 	}
 *	
 * encryptedData ::=
 * 	{
 * 		OID (1.2.840.113549.1.5.3),
 * 		SEQUENCE :: {
 * 			SEQUENCE :: {
 * 				OID (1.2.840.113549.1.5.1)
 * 				SEQUENCE :: {
 * 					Octet String :: [0123456789abcdef]
 * 					Interger : 5
 *  				}
 * 			 }
 * 			SEQUENCE :: {
 * 				OID(1.2.410.104.97.1.1.9)
 * 				Octet String :: [0123456789abcdef]
 * 			}
 * 	}
 *
 * 	Encrypted private Key value
 *</pre>
 *
 * 
*/

public class EncryptedPrivateKeyInfo extends Sequence{
  
  private  AlgorithmId encAlgo;
  private  byte[] encryptedKey;
  private AlgorithmIdPBES2 pbes2;

  ///////////////////////////////////////////////
  /**
   * build from algorithm and encrypted key value
   */
  public EncryptedPrivateKeyInfo (AlgorithmId sAlgo, byte[] encryptedKey)
  {
    // The algorithm goes first and the key octet string second. The decoder reads them back by
    // these positions.
    encAlgo = sAlgo;
    addComponent (sAlgo);
    this.encryptedKey = encryptedKey;
    addComponent (new OctetString (encryptedKey));
  }

  public EncryptedPrivateKeyInfo (byte[] encoded) throws Asn1Exception, ClassCastException
  {
    doDecode(encoded);
    try{
	// With three elements, the first is skipped and the algorithm and key are read one index
	// later.
	if( components.size() == 3)
	{
		// The sequence is encoded again and then parsed as an AlgorithmId.
		encAlgo = new AlgorithmId(((Sequence)components.elementAt(1)).encode());
		encryptedKey    = ((OctetString) components.elementAt(2)).getBytes ();
	} else {
		encAlgo = new AlgorithmId(((Sequence)components.elementAt(0)).encode());
		encryptedKey    = ((OctetString) components.elementAt(1)).getBytes ();
	}
	// 1.2.840.113549.1.5.13 == Algorithm ID(PBES2)
	if (encAlgo.getOid().equals("1.2.840.113549.1.5.13")) {
		// Only for PBES2 are the algorithm and key parsed again, from a two-element encoding when a
		// first element was skipped. For any other algorithm, pbes2 stays null.
		this.pbes2 = new AlgorithmIdPBES2(components.size() == 3 ? new EncryptedPrivateKeyInfo(encAlgo, encryptedKey).encode() : encoded);
	}

    } catch(Exception _e){
	// Elements of unexpected types or unreadable PBES2 parameters make the whole encoding invalid.
	throw new Asn1Exception("EncryptedPrivateKeyInfo decode fail... " + _e);
    } // end of try
    
  }

  public byte[] getEncryptedKey ()
  {
    return encryptedKey;
  }

  public AlgorithmId getEncryptionAlgorithm ()
  {
    return encAlgo;
  }

  public AlgorithmIdPBES2 getAlgorithmIdPBES2() 
  {
  	return pbes2;
  }
  
}
