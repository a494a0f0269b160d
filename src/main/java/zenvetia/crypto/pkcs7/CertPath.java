/*
 * Builds a certificate chain from a loose collection of X.509 certificates. It starts at the
 * signer's certificate, found either by subject key identifier or by issuer and serial number. It
 * then keeps appending the certificate whose subject matches the current certificate's issuer
 * until it reaches a self-issued certificate or finds no issuer. The chain is kept in path, with
 * signerCert as its first element. verify then checks each link's validity, CA flag and signature,
 * and anchors the top certificate against a supplied collection of trusted certificates.
 */
package zenvetia.crypto.pkcs7;

import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.KicaUtil;

// path building
public class CertPath {
  /**
   * Chain ordered from the signer toward the root; each element's issuer DN equals the next
   * element's subject DN.
   */
  private Vector path = new Vector();
  /**
   * Set by the search constructors only when they find a matching signer certificate.
   */
  private X509Certificate signerCert = null;

  public CertPath(Signer signer) throws CMSException { 
  }

  public CertPath(Collection certColl, IssuerAndSerialNumber iss) 
    throws CMSException {
    // Delegates with ver 1, so the signer is the first certificate whose IssuerAndSerialNumber
    // equals iss.
    this(certColl, iss, 1);
  }

  public CertPath(Collection certColl, byte[] ski, int ver) 
    throws CMSException {
    // Working copy, so the caller's collection is not changed; certificates are removed once
    // placed, so each appears in the chain at most once.
    Vector certs = new Vector(certColl);
    X509Certificate cert;
    for(Iterator iterator = certs.iterator(); iterator.hasNext(); ) {
      cert = (X509Certificate)iterator.next();
   
      // The extension value is a DER OCTET STRING that wraps another OCTET STRING, so it is
      // decoded twice to reach the raw key identifier; an Asn1Exception skips this certificate.
      try {
	// check SKI (subjectKeyIdentifier extension) and find signer's cert
	byte[] tmp = ((OctetString)Asn1.decode(cert.getExtensionValue("2.5.29.14"))).getContents();
	byte[] certSki = ((OctetString)Asn1.decode(tmp)).getContents();
	// Byte comparison of the wanted and found identifiers; a mismatch moves on to the next
	// candidate.
	if(!KicaUtil.equalsBinData(ski, certSki))
	  continue;
	signerCert = cert;
	path.addElement(cert);
	// The outer iterator is never advanced after this removal, because path building replaces it
	// and the constructor returns once the chain ends.
	certs.removeElement(cert);
      } catch (Asn1Exception e) { continue; }

      // build path
      while(certs.isEmpty() == false) {
	// A fresh iterator is taken each round, since the previous one is stale after removeElement.
	iterator = certs.iterator();
	Principal subject = cert.getIssuerDN();
	if(cert.getSubjectDN().equals(subject))
	  break;
	
	// Scans the remaining certificates for a subject equal to the current issuer; if none is
	// found, the constructor returns with the chain built so far, which may hold only the signer.
	while(true) {
	  // issuer not among the remaining certs
	  if(!iterator.hasNext())
	    return;
	  cert = (X509Certificate)iterator.next();
	  if(cert.getSubjectDN().equals(subject)) {
	    path.addElement(cert);
	    certs.removeElement(cert);
	    break;
	  }
	}
      }

      // Only the first matching signer certificate is used.
      return;
    }
    
    // Reached only when no certificate matches the identifier or every candidate failed to decode.
    throw new CMSException("Signer cert not found");
  }

  public CertPath(Collection certColl, IssuerAndSerialNumber iss, int ver) 
    throws CMSException {
    Vector certs = new Vector(certColl);
    X509Certificate cert;
    for(Iterator iterator = certs.iterator(); iterator.hasNext(); ) {
      cert = (X509Certificate)iterator.next();
      
      // ver 1 compares whole IssuerAndSerialNumber values. Any other ver first compares the issuer
      // name string and serial number parsed by CertUtil, then falls back to the
      // IssuerAndSerialNumber comparison, and skips the certificate on any exception.
      if(ver == 1) {
	// check IAAS and find signer's cert
	if(iss.equals(new IssuerAndSerialNumber(cert)) == false)
	  continue;
	signerCert = cert;
	path.addElement(cert);
	certs.removeElement(cert);
      } else {
	try {
	  // check IAAS and find signer's cert
	  CertUtil cu = new CertUtil(cert.getEncoded());
	  if(iss.getIssuer().getName().equals(cu.getIssuerDN())
	     && iss.getSerialNumber().equals(cu.getSerialNumberBigInteger())) {
	    signerCert = cert;
	    path.addElement(cert);
	    certs.removeElement(cert);
	  } else if(iss.equals(new IssuerAndSerialNumber(cert))) {
	    signerCert = cert;
	    path.addElement(cert);
	    certs.removeElement(cert);
	  } else
	    continue;
	} catch (Exception e) { continue; }
      }
      
      // build path
      while(certs.isEmpty() == false) {

	iterator = certs.iterator();
	Principal subject = cert.getIssuerDN();
        if(cert.getSubjectDN().equals(subject))
          break;

	while(true) {
	  // issuer not among the remaining certs
	  if(!iterator.hasNext())
	    return;
	  cert = (X509Certificate)iterator.next();
	  if(cert.getSubjectDN().equals(subject)) {
	    path.addElement(cert);
	    certs.removeElement(cert);
	    break;
	  }
	}
       
      }
      return;
    }
    
    throw new CMSException("Signer cert not found");
  }

  public X509Certificate getSignerCert() {
    return signerCert;
  }

  /**
   * Needs a non-empty path; with an empty one the first next() throws, and the final catch turns
   * that into a CMSException.
   */
  public void verify(Collection trustedCerts) throws CMSException {
    try {
      Iterator iterator = path.iterator();
      X509Certificate thisCert = (X509Certificate)iterator.next();

      while(iterator.hasNext()) {
	// Every certificate except the top one has its validity checked against the current time here;
	// the top one is checked only once a trusted match is found.
	thisCert.checkValidity();
	X509Certificate nextCert = (X509Certificate)iterator.next(); 
	// getBasicConstraints returns -1 for a non-CA certificate, so an issuer without the CA flag
	// rejects the chain.
	if(nextCert.getBasicConstraints() < 0)
	  throw new CMSException("Issuer cert is not a CA");
	thisCert.verify(nextCert.getPublicKey());
	thisCert = nextCert;
      }

      Principal issuer = thisCert.getIssuerDN();
      boolean selfSigned = issuer.equals(thisCert.getSubjectDN());
      for(iterator = trustedCerts.iterator(); iterator.hasNext(); ) {
	X509Certificate cert = (X509Certificate)iterator.next();
	// Trusted certificates are matched by issuer name string, and the first name match decides the
	// outcome, because both branches either return or throw.
	if(issuer.getName().equals(cert.getSubjectDN().getName())) {
	  if(selfSigned) {
	    // A self-signed top certificate must be byte-identical to the trusted one; a same-named
	    // but different certificate is skipped.
	    if(!Arrays.equals(thisCert.getEncoded(), cert.getEncoded()))
	      continue;
	    thisCert.checkValidity();
	    thisCert.verify(cert.getPublicKey());
	    return;
	  } else {
	    thisCert.checkValidity();
	    thisCert.verify(cert.getPublicKey());
	    return;
	  }
	}
      }

      throw new CMSException("Cannot find trusted CA");
    } catch(SignatureException e) {
      throw new CMSException("Bad signature");
    } catch(Exception e) { 
      e.printStackTrace();
      throw new CMSException(e.getMessage());
    }
  }

}
