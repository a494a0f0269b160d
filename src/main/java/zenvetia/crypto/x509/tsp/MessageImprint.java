package zenvetia.crypto.x509.tsp;

import java.io.InputStream;

import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.MDUtil;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * DER imprint: the digest algorithm followed by the digest as an OCTET STRING.
 */
public class MessageImprint extends Sequence {

	private AlgorithmId algoID;
	private OctetString hashedMessage;
	private byte[] hashedBytes;
	
	//Hash 알고리즘에 따른 각각의 생성자
	public MessageImprint(String orgString,String hashalgo) throws Exception{
		MDUtil mu = setHashInit(hashalgo);
		hashedBytes = mu.digest(orgString.getBytes());
		hashedMessage = new OctetString(hashedBytes);
		
		// setHashInit sets algoID, so it has to run before this call.
		addComponent(algoID);
		addComponent(hashedMessage);
	}
	
	public MessageImprint(InputStream is,String hashalgo) throws Exception{
		MDUtil mu = setHashInit(hashalgo);
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		// Reads in 1 KB chunks and stops at the first read that returns zero or less. The stream
		// is closed below, also when a read fails, so the caller cannot reuse it.
		try {
			while((bytesRead = is.read(buffer)) > 0){
				mu.update(buffer,0,bytesRead);	
			}
		} finally {
			is.close();
		}
		hashedBytes = mu.digest();
		hashedMessage = new OctetString(hashedBytes);
		
		addComponent(algoID);
		addComponent(hashedMessage);
	}
	
	//Hash 알고리즘 및 관련 소스코드 초기화
	private MDUtil setHashInit(String hashalgo) throws Exception{
		MDUtil mu = null;
		// Names are matched case-insensitively. Any name other than sha1, sha256 or sha-256 falls
		// back to SHA-1. A null name throws NullPointerException.
		if(hashalgo.toLowerCase().equals("sha1")){
			algoID = new AlgorithmId("1.3.14.3.2.26",false);
			mu = new MDUtil("SHA1");
		}else if(hashalgo.toLowerCase().equals("sha256") ||
				hashalgo.toLowerCase().equals("sha-256") ){
			algoID = new AlgorithmId("2.16.840.1.101.3.4.2.1",false);
			mu = new MDUtil("SHA-256");
		}else{
			algoID = new AlgorithmId("1.3.14.3.2.26",false);
			mu = new MDUtil("SHA1");
		}
		return mu;
	}
	
	public byte[] getHashedBytes() {
		return hashedBytes;
	}
}
