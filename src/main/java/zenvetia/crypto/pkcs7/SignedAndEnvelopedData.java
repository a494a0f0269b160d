/*
 * Models PKCS#7 SignedAndEnvelopedData, either building its ASN.1 SEQUENCE from Java sets or
 * decoding one from DER bytes. Building appends, in order, the version, recipient infos, digest
 * algorithms, encrypted content, optional [0] certificates, optional [1] CRLs and signer infos.
 * Decoding walks the components in the same order with a running index, probing for the two
 * optional tagged sets. The decoded sets are HashSets, so they do not keep the order of elements
 * in the encoding.
 */
package zenvetia.crypto.pkcs7;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.provider.oid.OID;

// RFC 2315
public final class SignedAndEnvelopedData extends Sequence {
  /**
   * Encoded as 1 by the building constructor; the decoding constructor replaces it with the
   * encoded value.
   */
  private int version = 1;
  private Set recipientInfos; // RecipientInfo
  private Set digestAlgos;    // AlgorithmID
  private EncryptedContentInfo encryptedContentInfo;
  private Set certificates;   // Certificate
  private Set crls;
  private Set signerInfos;    // SignerInfo

  public SignedAndEnvelopedData(Set recipientInfos, 
	 Set digestAlgos, 
	 EncryptedContentInfo encryptedContentInfo, 
	 Set certificates, Set crls,
	 Set signerInfos) {
    addComponent(new zenvetia.crypto.asn1.Integer(version));

    // recipientInfos
    this.recipientInfos = recipientInfos;
    SetOf setOf = new SetOf();
    // Every element must be a RecipientInfo, or the cast throws.
    for(Iterator iterator = recipientInfos.iterator(); iterator.hasNext(); ) {
      setOf.addComponent((RecipientInfo)iterator.next());
    }
    addComponent(setOf);

    // digestAlgos: Algorithm -> Oid
    this.digestAlgos = digestAlgos;
    setOf = new SetOf();
    for(Iterator iterator = digestAlgos.iterator(); iterator.hasNext(); ) {
      // Each algorithm is re-created from its OID, mapped to a name and back through OID, rather
      // than being added as given.
      String algName = OID.getAlgName(((AlgorithmId)iterator.next()).getOid());
      setOf.addComponent(new AlgorithmId(OID.getAlgOid(algName)));
    }
    addComponent(setOf);
    
    // encryptedContentInfo
    this.encryptedContentInfo = encryptedContentInfo;
    addComponent(encryptedContentInfo);

    try {
      // certificates
      if(certificates != null) {
	this.certificates = certificates;
	CertificateSet certificateSet = new CertificateSet(certificates);
	// Tag number 0 with context-specific class gives the optional certificates field its [0] tag;
	// the CRLs below use [1].
	certificateSet.setTagNumber(0);
	certificateSet.setTagClass((byte)0x80);
	addComponent(certificateSet);
      }

      // crls
      if(crls != null) {
	this.crls = crls;
	CRLSet crlSet = new CRLSet(crls);
	crlSet.setTagNumber(1);
	crlSet.setTagClass((byte)0x80);
	addComponent(crlSet);
      }
    } catch(Exception e) {  
      e.printStackTrace();
    }

    // signerInfos
    this.signerInfos = signerInfos;
    setOf = new SetOf();
    for(Iterator iterator = signerInfos.iterator(); iterator.hasNext(); ) {
      setOf.addComponent((SignerInfo)iterator.next());
    }
    addComponent(setOf);
  } 

  public SignedAndEnvelopedData(byte[] encoded) throws Asn1Exception {
    doDecode(encoded);

    int i = 0;
    version = ((zenvetia.crypto.asn1.Integer)components.elementAt(i++)).getInt();

    // recipientInfos
    this.recipientInfos = new HashSet();
    SetOf setOf = (SetOf)components.elementAt(i++);
    Vector comps = setOf.getComponents();
    for(int j = 0; j < comps.size(); j++) {
      recipientInfos.add(new RecipientInfo(((Asn1)comps.elementAt(j)).encode()));
    }

    // digestsAlgos
    this.digestAlgos = new HashSet();
    setOf = (SetOf)components.elementAt(i++);
    comps = setOf.getComponents();
    for(int j = 0; j < comps.size(); j++) {
      digestAlgos.add(new AlgorithmId(((Asn1)comps.elementAt(j)).encode()));
    }

    // encryptedContentInfo
    this.encryptedContentInfo = 
      new EncryptedContentInfo(((Asn1)components.elementAt(i++)).encode());

    // Optional [0] certificates: a component that is not a Constructed, or that has another tag
    // number, leaves i unchanged, so the next probe looks at the same element.
    try {
      // certificates
      if(((Constructed)components.elementAt(i)).getTagNumber() == 0) {
	CertificateSet certSet = 
	  new CertificateSet(((Asn1)components.elementAt(i)).encode());
	this.certificates = certSet.getCerts();
	i++;
      }
    } catch(ClassCastException e) {  
      e.printStackTrace();
    }

    // Same probe for [1] CRLs; here a ClassCastException is ignored without printing.
    try {
      // crls
      if(((Constructed)components.elementAt(i)).getTagNumber() == 1) {
	CRLSet crlSet = 
	  new CRLSet(((Asn1)components.elementAt(i)).encode());
	this.crls = crlSet.getCRLs();
	i++;
      }
    } catch(ClassCastException e) {  
    }
	
    // signerInfos
    this.signerInfos = new HashSet();
    // Example: for version, recipients, digests, content, [0] certs, signers, the probes leave i
    // at 5 and the signer infos are read there; without the certs, i stays at 4 through both
    // probes.
    setOf = (SetOf)components.elementAt(i++);
    comps = setOf.getComponents();
    for(int j = 0; j < comps.size(); j++) {
      signerInfos.add(new SignerInfo(((Asn1)comps.elementAt(j)).encode()));
    }
  }

  public int getVersion() {
    return version;
  }

  public EncryptedContentInfo getEncryptedContentInfo() {
    return encryptedContentInfo;
  }

  public Set getSignerInfos() {
    return signerInfos;
  }

  public Set getCertificates() {
    return certificates;
  }

  public Set getCRLs() {
    return crls;
  }

  public Set getRecipientInfos() {
    return recipientInfos;
  }
}
