/*
 * Builds a time-stamp request as a DER sequence, either from a message or from a precomputed hash.
 * The first two constructors emit four parts: version 0, a random nonce under implicit tag [1],
 * the SHA-1 imprint under explicit tag [2], and a one-entry extension list under explicit tag [3].
 * The last two delegate to encode(), which emits version 1, a MessageImprint component, a plain
 * nonce, certReq set to true and the extension under explicit tag [0]. Each constructor fills in
 * hashedBytes, which the getters read back.
 */
package zenvetia.crypto.x509.tsp;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Vector;

import zenvetia.core.provider.random.ZenveTiaRandom;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.ByteUtil;
import zenvetia.crypto.util.MDUtil;
import zenvetia.crypto.util.RandomUtil;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.Extensions;

public class TimeStampReq extends Sequence{

	/**
	 * Package-visible and read only by the first two constructors; the other two encode their own
	 * value of 1.
	 */
	int version = 0;
	private byte[] nonce;
	private Extensions ext;
	private byte[] hashedBytes;
	public TimeStampReq(String orgString) throws Exception{

		
		//version = 0
		zenvetia.crypto.asn1.Integer versionInt= new zenvetia.crypto.asn1.Integer(version);
		addComponent(versionInt);
		//nonce = 4바이트 난수
		zenvetia.crypto.asn1.Integer nonceInt = new zenvetia.crypto.asn1.Integer(new BigInteger(RandomUtil.genRand(4))); 
		// The 4 random bytes are read as a signed two's-complement value, so this nonce can be
		// negative. It is not kept in the field, so getNonce() returns null after this
		// constructor.
		nonceInt.setTagNumber(1);
		nonceInt.setTagClass((byte)0x80);
		addComponent(nonceInt);

		Explicit expMessageImprint = new Explicit();
		AlgorithmId algoID = new AlgorithmId("1.3.14.3.2.26",false);
		MDUtil mu = new MDUtil("SHA1");
		hashedBytes = mu.digest(orgString.getBytes());
		OctetString hashedMessage = new OctetString(hashedBytes);
		
		expMessageImprint.addComponent(algoID);
		expMessageImprint.addComponent(hashedMessage);
		expMessageImprint.setTagNumber(2);
		expMessageImprint.setTagClass((byte)0x80);
		addComponent(expMessageImprint);
		
		Extension ext = new Extension("2.5.4.4","TSA_ID$TSA_PASSWORD".getBytes());
		Vector vec = new Vector();
		vec.add(ext);
		Extensions exts = new Extensions(vec);
		
		Explicit expExtension = new Explicit();
		expExtension.addComponent(exts);
		expExtension.setTagNumber(3);
		expExtension.setTagClass((byte)0x80);
		addComponent(expExtension);
	}

	/**
	 * Uses hashedBytes as given while the algorithm identifier is fixed to SHA-1, so the caller is
	 * expected to pass a SHA-1 digest. The same array is kept in the field, not a copy.
	 */
	public TimeStampReq(byte[] hashedBytes,String idAndPass) throws Exception{
		//version = 0
		zenvetia.crypto.asn1.Integer versionInt= new zenvetia.crypto.asn1.Integer(version);
		addComponent(versionInt);
		//nonce = 4바이트 난수
		nonce = RandomUtil.genRand(4);
		zenvetia.crypto.asn1.Integer nonceInt = new zenvetia.crypto.asn1.Integer(new BigInteger(nonce)); 
		nonceInt.setTagNumber(1);
		nonceInt.setTagClass((byte)0x80);
		addComponent(nonceInt);

		Explicit expMessageImprint = new Explicit();
		AlgorithmId algoID = new AlgorithmId("1.3.14.3.2.26",false);
		//사전에 구해진 해시값을 그대로 사용한다.
		this.hashedBytes = hashedBytes;
		OctetString hashedMessage = new OctetString(hashedBytes);
		
		expMessageImprint.addComponent(algoID);
		expMessageImprint.addComponent(hashedMessage);
		expMessageImprint.setTagNumber(2);
		expMessageImprint.setTagClass((byte)0x80);
		addComponent(expMessageImprint);
		
		//호출자로부터 아이디와 패스워드를 입력받는다. 
		Extension ext = new Extension("2.5.4.4",idAndPass.getBytes());
		Vector vec = new Vector();
		vec.add(ext);
		Extensions exts = new Extensions(vec);
		
		Explicit expExtension = new Explicit();
		expExtension.addComponent(exts);
		expExtension.setTagNumber(3);
		expExtension.setTagClass((byte)0x80);
		addComponent(expExtension);
	}
	
	public TimeStampReq(String idAndPass,String orgString,String hashalgo) throws Exception{
		
		int rfc3161_version = 1;
		zenvetia.crypto.asn1.Integer versionInt= new zenvetia.crypto.asn1.Integer(rfc3161_version);
		
		// MessageImprint picks SHA-1 or SHA-256 from hashalgo and falls back to SHA-1 for any
		// other name.
		MessageImprint messageImp = new MessageImprint(orgString,hashalgo);
		
		encode(idAndPass, versionInt, messageImp);
	}
	
	public TimeStampReq(String idAndPass,InputStream is,String hashalgo) throws Exception{
		
		int rfc3161_version = 1;
		zenvetia.crypto.asn1.Integer versionInt= new zenvetia.crypto.asn1.Integer(rfc3161_version);
		// MessageImprint reads the stream to its end and closes it before encode runs.
		MessageImprint messageImp = new MessageImprint(is, hashalgo);
		
		encode(idAndPass, versionInt, messageImp);
	}
	
	private void encode(String idAndPass,zenvetia.crypto.asn1.Integer versionInt,MessageImprint messageImp) throws Exception{
		
		hashedBytes = messageImp.getHashedBytes();
		
		// Four random bytes are read as an int and passed through Math.abs, then stored back as
		// bytes; this is the same array getNonce returns.
		byte[] randbyte = ZenveTiaRandom.genRandG(4);
	    int tempint = ByteUtil.byteToint(randbyte);
	    tempint = Math.abs(tempint);
	    this.nonce = ByteUtil.intToByte(tempint);
	    
	    zenvetia.crypto.asn1.Integer nonceInt = new zenvetia.crypto.asn1.Integer( new BigInteger(this.nonce) );
	    
	    //---------------CertReq 시작---------------------
		zenvetia.crypto.asn1.Boolean certReq = new zenvetia.crypto.asn1.Boolean(0xFF);
		
		//---------------EXTENSION 시작---------------------
		Extension ext = new Extension("2.5.4.4",idAndPass.getBytes());
		// Here the single Extension goes straight inside explicit tag [0], without the Extensions
		// list that the first two constructors use.
		Explicit expExtension = new Explicit();
		expExtension.addComponent(ext);
		
		expExtension.setTagNumber(0);
		expExtension.setTagClass((byte)0x80);	
		//---------------EXTENSION 끝---------------------
		
		addComponent(versionInt);
		// The order of these calls fixes the encoded order: version, imprint, nonce, certReq,
		// extension. Reordering them changes the request bytes.
		addComponent(messageImp);
		addComponent(nonceInt);
		addComponent(certReq);
		addComponent(expExtension);		
	}

	public byte[] getHashedBytes() {
		return hashedBytes;
	}
	
	/**
	 * Null after the first constructor; otherwise the nonce bytes chosen for this request.
	 */
	public byte[] getNonce() {
		return nonce;
	}
}
