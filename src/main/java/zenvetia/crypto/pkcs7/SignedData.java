/*
 * Models PKCS#7 SignedData, built from Java sets or decoded from DER bytes or from an
 * already-decoded Sequence. Building appends the version, digest algorithms, ContentInfo, optional
 * [0] certificates, optional [1] CRLs and signer infos. Both decoding constructors read components
 * in that order with a running index, probing for the optional tagged sets. While decoding, the
 * message-digest value found in the signer infos' signed attributes is kept for
 * getSignedAttrsMessageDigestValue.
 */
package zenvetia.crypto.pkcs7;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.provider.oid.OID;

// RFC 2315
public final class SignedData extends Sequence {
  private int version = 1;
  private Set digestAlgos;    // AlgorithmID
  private ContentInfo contentInfo;
  private Set certificates;   // Certificate
  private Set crls;
  private Set signerInfos;    // SignerInfo
  /**
   * Filled only by the decoding constructors. It holds the value from the last signer info, in
   * encoded order, that has a non-null one, and stays null when no signer info has one or when the
   * object is built from sets.
   */
  private byte[] signedAttrsMessageDigestValue;
  
  public byte[] getSignedAttrsMessageDigestValue() {
    return signedAttrsMessageDigestValue;
  }

  public SignedData(Set digestAlgos, 
	 ContentInfo contentInfo, Set certificates, Set crls,
	 Set signerInfos) {
    addComponent(new zenvetia.crypto.asn1.Integer(version));

    // digestAlgos
    this.digestAlgos = digestAlgos;
    SetOf setOf = new SetOf();
    // Same OID-to-name-to-OID re-creation as in SignedAndEnvelopedData; entries must be
    // AlgorithmId.
    for(Iterator iterator = digestAlgos.iterator(); iterator.hasNext(); ) {
      String algName = OID.getAlgName(((AlgorithmId)iterator.next()).getOid());
      setOf.addComponent(new AlgorithmId(OID.getAlgOid(algName)));
    }
    addComponent(setOf);
    
    // contentInfo
    this.contentInfo = contentInfo;
    addComponent(this.contentInfo);

    try {
      // certificates
      if(certificates != null) {
	this.certificates = certificates;
	CertificateSet certificateSet = new CertificateSet(certificates);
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

  public SignedData(byte[] encoded) throws Asn1Exception {
    doDecode(encoded);
    int i = 0;
    version = ((zenvetia.crypto.asn1.Integer)components.elementAt(i++)).getInt();

    // digestsAlgos
    this.digestAlgos = new HashSet();
    SetOf setOf = (SetOf)components.elementAt(i++);
    Vector comps = setOf.getComponents();
    for(int j = 0; j < comps.size(); j++) {
      digestAlgos.add(new AlgorithmId(((Asn1)comps.elementAt(j)).encode()));
    }

    // contentInfo
    this.contentInfo = 
      new ContentInfo(((Asn1)components.elementAt(i++)).encode());

    // Optional [0] certificates: a component that is not a Constructed, or that has another tag
    // number, leaves i unchanged.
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
      
    // More than three components means something follows contentInfo; otherwise signerInfos
    // becomes an empty set and crls stays null. Example: version, digests, content, signers gives
    // four components, both probes miss at index 3, and the signers are read there.
    if(components.size() > 3) {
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
      setOf = (SetOf)components.elementAt(i++);
      comps = setOf.getComponents();
      for(int j = 0; j < comps.size(); j++) {
	SignerInfo si = new SignerInfo(((Asn1)comps.elementAt(j)).encode());
	signerInfos.add(si);
	// Later signers overwrite earlier ones, so the last non-null value in encoded order wins.
	if(si.getSignedAttrsMessageDigestValue() != null)
	  signedAttrsMessageDigestValue = 
	    si.getSignedAttrsMessageDigestValue();
      }
    } else {
      this.signerInfos = new HashSet();
    }
  }

  /**
   * Reads the components of an already-decoded Sequence; doDecode is not called, so this object's
   * own component list is not filled from seq.
   */
  public SignedData(Sequence seq) throws Asn1Exception {
    Vector vec = seq.getComponents();

    int i = 0;
    version = ((zenvetia.crypto.asn1.Integer)vec.elementAt(i++)).getInt();

    // digestsAlgos
    this.digestAlgos = new HashSet();
    SetOf setOf = (SetOf)vec.elementAt(i++);
    Vector comps = setOf.getComponents();
    for(int j = 0; j < comps.size(); j++) {
      digestAlgos.add(new AlgorithmId(((Asn1)comps.elementAt(j)).encode()));
    }

    // contentInfo
    this.contentInfo = 
      new ContentInfo(((Asn1)vec.elementAt(i++)).encode());

    // Unlike the byte constructor, this constructor ignores a ClassCastException from the
    // certificate probe without printing it.
    try {
      // certificates
      if(((Constructed)vec.elementAt(i)).getTagNumber() == 0) {
	CertificateSet certSet = 
	  new CertificateSet(((Asn1)vec.elementAt(i)).encode());
	this.certificates = certSet.getCerts();
	i++;
      }
    } catch(ClassCastException e) {  
    }
      
    if(vec.size() > 3) {
      try {
	// crls
	if(((Constructed)vec.elementAt(i)).getTagNumber() == 1) {
	  CRLSet crlSet = 
	    new CRLSet(((Asn1)vec.elementAt(i)).encode());
	  this.crls = crlSet.getCRLs();
	  i++;
	}
      } catch(ClassCastException e) { 
      }
	
      // signerInfos
      this.signerInfos = new HashSet();
      setOf = (SetOf)vec.elementAt(i++);
      comps = setOf.getComponents();
      for(int j = 0; j < comps.size(); j++) {
	SignerInfo si = new SignerInfo(((Asn1)comps.elementAt(j)).encode());
	signerInfos.add(si);
	if(si.getSignedAttrsMessageDigestValue() != null)
	  signedAttrsMessageDigestValue = 
	    si.getSignedAttrsMessageDigestValue();
      }
    } else {
      signerInfos = new HashSet();
    }
  }

  public int getVersion() {
    return version;
  }

  public ContentInfo getContentInfo() {
    return contentInfo;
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

  public Set getDigestAlgorithm() {
    return digestAlgos;
  }
    
  /**
   * Returns the raw bytes of the content, which must be an OctetString or the cast throws; returns
   * null when contentInfo carries no content.
   */
  public byte[] getSignedMessage() {
    Asn1 c = contentInfo.getContent();
    return c == null ? null : ((OctetString) c).getContents();
  }

}
