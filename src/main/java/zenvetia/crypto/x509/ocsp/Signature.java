package zenvetia.crypto.x509.ocsp;

import java.util.HashSet;

import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs7.CertificateSet;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * Builds the OCSP optional signature: the algorithm, signature bits over the DER of the
 * TBSRequest, and the signer certificate under context tag [0].
 */
public class Signature extends Sequence{
	private AlgorithmId signatureAlgorithm;
	private BitString signature;
	private HashSet certs;
	
	public Signature(TBSRequest tbsRequest,String privKeyPem,String passwd,String certPem) throws Exception{		
		CertUtil cu = new CertUtil(certPem.getBytes());
		SignUtil su = null;
		// Only an exact SHA1withRSA certificate algorithm (case ignored) keeps SHA-1. Every other
		// algorithm signs with SHA256withRSA, so the key must be RSA.
		if(cu.getSigAlgName().equalsIgnoreCase("SHA1withRSA")){
			signatureAlgorithm = new AlgorithmId("1.2.840.113549.1.1.5");
			su = new SignUtil();
		}else{
			signatureAlgorithm = new AlgorithmId("1.2.840.113549.1.1.11");
			su = new SignUtil("SHA256withRSA");
		}		
		
		su.signInit(privKeyPem.getBytes(), passwd);
		su.signUpdate(tbsRequest.encode());
		signature = new BitString(su.signFinal());
		
		//인증서의 서명 알고리즘으로 SignUtil 생성하고 signInit()과 signUpdate()
		//준비하고 signFinal()값으로 signature 셋업.
		//alg AlgorithmId와 sig 신택스 완료.
		
		//서명 인증서를 [0] 태그의 인증서 셋으로 구성한다.
        certs = new HashSet();
        certs.add(cu.getX509Certificate());
        CertificateSet certSet = new CertificateSet(certs, true);
        certSet.setTagNumber(0);
        // 0x80 is the ASN.1 context-specific tag class.
        certSet.setTagClass((byte)0x80);
        certs = new HashSet();
		// Adding order fixes the DER field order: algorithm, signature, certificates.
		addComponent(signatureAlgorithm);
		addComponent(signature);
		addComponent(certSet);		
	}

}
