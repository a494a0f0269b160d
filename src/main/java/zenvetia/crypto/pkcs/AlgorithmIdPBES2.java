/*
 * Reads a PBES2 algorithm identifier followed by an encrypted key, walking the nested sequences in
 * the fixed order shown in the class comment. It copies out the scheme and key derivation OIDs,
 * salt, iteration count, cipher OID, IV and ciphertext. All values are set once in the
 * constructor, and the getters only return them.
 */
package zenvetia.crypto.pkcs;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * AlgorithmIdPBES2 
 *
 *<pre>
 *Algorithm id 
 *
 * PBES2.0 ::= 
 * 
 *	SEQUENCE ::= {
 * 		OID { 1.2 840 113549 1 5 13 },
 * 			SEQUENCE ::= {
 * 				SEQUENCE ::= {
 * 					OID { key derivation function },
 * 					SEQUENCE ::= {
 * 						Octet String ::= { xxxxxxxxxxxxx },
 * 						Interger ::= { xxxxxx (ex: 2048) }
 * 					}
 * 				}
 * 	             
 * 				SEQUENCE ::= {
 * 					OID { encryption algorithm },
 * 					Octet String ::= { xxxxxxxxxxxxxx }
 * 				}
 * 			}
 * 		}
 *
 *  Encrypted private key value 
 * 
 *      Octet String ::= { xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx }
 *</pre>
 *	
*/

public class AlgorithmIdPBES2 extends Sequence {

  //PBE parameters
  private String oidEncryptionScheme;
  private String oidKeyDerivationFunc;
  /**
   * OID of the cipher named inside the PBES2 parameters, while oidEncryptionScheme holds the outer
   * PBES2 OID itself.
   */
  private String encAlg;

  private int iterationCount;
  private byte[] salt;
  /**
   * Not read from the encoding, so getDKLen returns 16 for every instance.
   */
  private int dkLen = 16;
  private byte[] iv;

  private byte[] encryptedKey;

  //////////////////////////////////////////////////////////////////////
  //
  // constructor(decode)
  //
  //////////////////////////////////////////////////////////////////////
  public AlgorithmIdPBES2 (byte [] encoded) throws Asn1Exception
  {
  	doDecode (encoded);

  	// Outer element 0 is the algorithm identifier and element 1 the encrypted key. A missing
  	// element or one of another type makes elementAt or a cast throw, and construction fails.
  	Sequence seq = (Sequence)components.elementAt(0);
  	Vector vec1 = seq.getComponents();
  	Oid oid_PBES2 = (Oid)vec1.elementAt(0);
  	oidEncryptionScheme = oid_PBES2.getOid();

  	// The PBES2 parameters: element 0 describes the key derivation function, element 1 the
  	// encryption scheme.
  	Sequence seq2 = (Sequence)vec1.elementAt(1);
  	Vector vec2 = seq2.getComponents();

  	Sequence seq3 = (Sequence)vec2.elementAt(0);
  	Vector vec3 = seq3.getComponents();
  	Oid oid_PBKDF2 = (Oid)vec3.elementAt(0);
  	oidKeyDerivationFunc = oid_PBKDF2.getOid();

  	// Salt, IterationCount
  	Sequence seq4 = (Sequence)vec3.elementAt(1);
  	Vector vec4 = seq4.getComponents();
  	OctetString octet_string_salt = (OctetString)vec4.elementAt(0);
  	salt = octet_string_salt.getContents();

  	zenvetia.crypto.asn1.Integer asn_integer_iteration_count
  		= (zenvetia.crypto.asn1.Integer)vec4.elementAt(1);
  	iterationCount = asn_integer_iteration_count.getInt();

  	// Encryption algorithm, IV
  	Sequence seq5 = (Sequence)vec2.elementAt(1);
  	Vector vec5 = seq5.getComponents();
  	Oid oid_encryptAlg = (Oid)vec5.elementAt(0);
  	encAlg = oid_encryptAlg.getOid();

  	OctetString octet_string_iv = (OctetString)vec5.elementAt(1);
  	iv = octet_string_iv.getBytes();

	// The encrypted key comes from the outer sequence, beside the algorithm identifier rather than
	// inside it.
	encryptedKey = ((OctetString)this.components.elementAt(1)).getBytes();
  	
  }
  ////////////////////////////////////////////////////////////////////
  //
  // Method
  // 1. getIterationCount
  // 2. getSalt
  // 3. getDKLen
  // 4. getIV
  // 5. getEncryptedKey
  //
  ///////////////////////////////////////////////////////////////////

  public int getIterationCount()
  { 
  	return iterationCount; 
  }

  /**
   * Returns the stored array, so changes made by a caller alter this object's salt.
   */
  public byte[] getSalt ()
  { 
	return salt;
  }

  public int getDKLen ()
  { 
	return dkLen; 
  }

  public byte[] getIV()
  {
		return iv;
  }

  public byte[] getEncryptedKey()
  {
  		return encryptedKey;
  }
}
