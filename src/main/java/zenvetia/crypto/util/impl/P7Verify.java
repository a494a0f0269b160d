package zenvetia.crypto.util.impl;

import com.kica.km.api.KMCipher;
import com.kica.km.api.KMSecretKey;
import com.kica.km.api.KMSecretKeyFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.provider.rsa.RSAPrivateCrtKey;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.KeyUtil;
import zenvetia.crypto.util.KicaUtil;
import zenvetia.crypto.x509.Attribute;
import zenvetia.io.Base64InputStream;

/**
 * PKCS7에 대한 전자서명을 검증하는 클래스이다.
 *<p>
 * 입력하는 데이터가 DER형태인지 헤더가 포함된 BASE64로 인코딩된 형태인지와 상관없이 검증한다.
 *</p>
 */
public class P7Verify extends P7SignedAndEnvelopedGenerator {

	/**
	 * Content recovered by the last run. The stream-based verifyPKCS7 fills it from its internal
	 * buffer, or sets it to null when the caller supplied an output stream. The alias-based path
	 * sets it to the embedded or decrypted content, and getSignedTime sets it to the embedded
	 * message of a signedData.
	 */
	protected byte [] recvData;
	/**
	 * Certificates carried by the last signedData or signedAndEnvelopedData message processed. The
	 * envelopedData branches never assign it, so after such a message it keeps its previous value,
	 * which is null on a fresh object. getCertificate and every isValidCertificate overload read
	 * it.
	 */
	protected Set     certSet;

	/**
	 * Detached verification without a private key: both key and password are passed as null, so
	 * verifyPKCS7 builds no PrivateKey.
	 */
	public boolean verifyDetached(byte[] data, byte[] p7Data) {
		return verifyDetached(data, p7Data, null, null);
	}
	
    /**
     * Checks content held apart from its signature: data is fed to the signers while the signature
     * structure comes from p7Data. Empty or null data is refused up front with Error_00174. p7Data
     * itself is not null-checked, and the header probe below runs outside the try, so a null
     * p7Data surfaces as a NullPointerException instead of false.
     */
    public boolean verifyDetached(byte[] data, byte[] p7Data, byte[] encPrivKey, String passwd) {
        if(data == null || data.length == 0) {
            errorMsg = "PKCS7 \uc804\uc790\uc11c\uba85\uc744 \uac80\uc99d\ud560  \uc6d0\ubb38 \ub370\uc774\ud130\ub97c \uc785\ub825\ud558\uc138\uc694.";
            errorCode = "Error_00174";
            return false;
        }

        boolean withHeader;
        
        // The probe buffer is 21 bytes, the length of the BEGIN line. If p7Data is shorter, the
        // tail stays zero and the comparison fails, so the input is treated as DER. For example, a
        // 10-byte DER blob leaves 11 zero bytes and takes the binary branch.
        byte[] tempB = new byte[ "-----BEGIN PKCS7-----".length() ];
        System.arraycopy(p7Data, 0, tempB, 0, Math.min(p7Data.length, tempB.length));
        
        if ( !KicaUtil.equalsBinData(tempB, "-----BEGIN PKCS7-----".getBytes()) )
            withHeader = false;
        else
            withHeader = true;
            
        try {

            if (withHeader) { 
                InputStream bais = new ByteArrayInputStream( p7Data );
                Base64InputStream bis = new Base64InputStream( bais, "-----BEGIN PKCS7-----", "-----END PKCS7-----");   
                
                // The decoded length is taken from available() and filled by a single read, so the
                // result depends on Base64InputStream reporting the whole decoded size at once.
                byte [] encoded = new byte[ bis.available() ];  
                bis.read(encoded);

                return verifyPKCS7(data, encoded, encPrivKey, passwd);
            } else {
    	       return verifyPKCS7(data, p7Data, encPrivKey, passwd);
            }
        } catch (Exception e) {  
            stackTraceMsg = Debug.logException(e);
            return false;
        }
    }
	
    /**
     * Treats p7fileName as Base64 when type is 0x00 and as DER when it is 0x01, using no private
     * key and writing no output file.
     */
    public boolean verifyDetachedFromFile(String datafileName, String p7fileName, 
                                          int type) throws FileNotFoundException, IOException {
        return verifyDetachedFromFile(datafileName, p7fileName, null, null, type);
    }
    
    /**
     * Adds a key and password but still writes no recovered content to disk, because the output
     * file path is passed on as null.
     */
    public boolean verifyDetachedFromFile(String datafileName, String p7fileName, 
    									  byte [] encPrivKey, String passwd, int type) throws FileNotFoundException, IOException {
        return verifyDetachedFromFile(datafileName, null, p7fileName, encPrivKey, passwd, type);                                     
    }
    
    /**
     * When decFileName is not null, it is opened as the output stream, so the content streamed
     * during verification goes to that file instead of into recvData.
     */
    public boolean verifyDetachedFromFile(String datafileName, String decFileName, String p7fileName, byte [] encPrivKey, 
    									  String passwd, int type) 
                                          throws FileNotFoundException, IOException {

		byte [] p7encoded;
		// 파일로부터 읽어오기
		try {
			// A missing file and other read errors are rethrown as new exceptions with no message,
			// so callers get the detail only from errorMsg, errorCode and stackTraceMsg.
			p7encoded = FileUtil.readBytesFromFileName(p7fileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "PKCS#7 \uc11c\uba85\uc744 \uac80\uc99d\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00106";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		} catch (IOException ioe) {
			errorMsg = "PKCS#7 \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00107";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		try {
			byte[] encoded = null;

			// type selects the decoding without looking at the bytes: 0x00 strips the BEGIN/END
			// PKCS7 armor, 0x01 uses the file as DER, and any other value leaves encoded null and
			// hands null on.
			if ( type == 0x00) {		// Base64형태일 경우
			    InputStream bais = new ByteArrayInputStream( p7encoded );
			    Base64InputStream bis = new Base64InputStream( bais, "-----BEGIN PKCS7-----", "-----END PKCS7-----");   
			   
			    encoded = new byte[ bis.available() ]; 
			    bis.read(encoded);
			} else if ( type == 0x01) {   // der 형태일 경우 
			    encoded = p7encoded;
			}

			// Exceptions raised inside verifyPKCS7 that are not IOExceptions escape it and are
			// caught below, where they become false.
			return verifyPKCS7(datafileName, decFileName, encoded, encPrivKey, passwd);
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		} 
    }

    /**
	 * 분리형 전자서명을 검증하는 메소드이다.
	 *
	 * @param dataFileName 원문파일 경로
	 * @param decFileName 전자서명해지 파일 경로
	 * @param encoded PKCS7 전자서명 메시지
	 * @param encPrivKey 개인키
	 * @param passwd 개인키 비밀번호
	 * @return 분리형 전자서명 검증 결과
	 * @exception Exception 처리 과정 오류 발생
	 */     
    protected boolean verifyPKCS7(String dataFileName, String decFileName, byte [] encoded,
    							  						  byte [] encPrivKey, String passwd) throws Exception {
		boolean result = false;
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			// The data file is opened before the private key is decoded. An IOException from
			// opening either file or from reading is caught and only recorded, leaving the result
			// false. Any other exception escapes to the caller after the finally block has closed
			// both streams.
			input = new FileInputStream(dataFileName);
			if ( decFileName != null) {
				// Creating the output stream creates or truncates decFileName before verification
				// starts, so a failed check can still leave an empty or partial file behind.
				output = new FileOutputStream(decFileName);
			}
			result = verifyPKCS7(input, output, encoded, (encPrivKey != null) ? new KeyUtil(encPrivKey).getPrivateKey(passwd) : null);
		} catch (IOException e) {
			errorMsg = e.getMessage();
			stackTraceMsg = Debug.logException(e);	
		} finally {
			// Close errors are swallowed, so they never change the result.
			try { if ( input != null ) input.close(); } catch (IOException e) {}
			try { if ( output != null ) output.close(); } catch (IOException e) {}
		}
		return result;
	}

	/**
	 * 일반전자서명을 검증하는 메소드이다.
	 *
	 * @param encoded PKCS7 전자서명 메시지
	 * @param encPrivKey 개인키
	 * @param passwd 개인키 비밀번호
	 * @return 전자서명 검증 결과
	 * @exception Exception 처리 과정 오류 발생
	 */ 
    protected boolean verifyPKCS7(byte [] encoded, byte [] encPrivKey, String passwd) throws Exception {
    	// Embedded-content form: with null input the stream-based overload reads the content from
    	// inside the message, and with null output the recovered content lands in recvData. A null
    	// encPrivKey skips KeyUtil entirely, so passwd is then ignored.
    	return verifyPKCS7(null, null, encoded, (encPrivKey != null) ? new KeyUtil(encPrivKey).getPrivateKey(passwd) : null);
    }
    
    /**
	 * 분리형 전자서명을 검증하는 메소드이다.
	 *
	 * @param data 원문 데이터
	 * @param encoded PKCS7 전자서명 메시지
	 * @param encPrivKey 개인키
	 * @param passwd 개인키 비밀번호
	 * @return 분리형 전자서명 검증 결과
	 * @exception Exception 처리 과정 오류 발생
	 */ 
    protected boolean verifyPKCS7(byte [] data, byte [] encoded, byte [] encPrivKey, String passwd) throws Exception {
    	// Wraps the separately supplied data in a memory stream so it is fed to the signers in
    	// place of any embedded content. No output stream is given, so the content read is
    	// collected into recvData.
    	return verifyPKCS7(new ByteArrayInputStream(data), null, encoded, (encPrivKey != null) ? new KeyUtil(encPrivKey).getPrivateKey(passwd) : null);
    }

    protected boolean verifyPKCS7(InputStream input, OutputStream output, 
                                  byte [] p7Encoded, PrivateKey privKey) throws Exception {
    	
		// Core streaming verifier. Only a parse failure of the outer ContentInfo is caught and
		// returned as false with Error_00111. Exceptions from parsing the inner structure, and
		// from reading and signer checks in the signedData branch, propagate to the caller.
		ContentInfo contentInfo=null;

		try {
		   contentInfo =  new ContentInfo(p7Encoded);
		} catch (Exception e) {	
			errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";	
			errorCode = "Error_00111";
			stackTraceMsg = Debug.logException(e);
			return false;				
		} 

		// When the caller gives no output, a ByteArrayOutputStream collects the content. The cast
		// at the end depends on this pairing, since os is read back into recvData only when output
		// is null.
		OutputStream os = (output != null) ? output : new ByteArrayOutputStream();
		
	    InputStream is = null;
		String contentType = contentInfo.getContentType();
		// Only the three content types handled below pass; anything else is refused with the same
		// error code as unparsable input.
		if ( !contentType.equals( "1.2.840.113549.1.7.2" ) && !contentType.equals( "1.2.840.113549.1.7.3" )
				&& !contentType.equals( "1.2.840.113549.1.7.4" ) ) {
			errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
			errorCode = "Error_00111";
			return false;
		}
		if ( contentType.equals( "1.2.840.113549.1.7.2") ) {
			// signedData: the content comes from input when one is given, which is the detached
			// case, and otherwise from the signed content inside the message.
			SignedData sdVrf = new SignedData( contentInfo.getContent().encode() );

			is = (input != null) ? input : new ByteArrayInputStream( sdVrf.getSignedMessage() );
			
			// certSet is replaced before any check runs, so it reflects this message even when
			// verification later fails.
			certSet = sdVrf.getCertificates();					
			Set signers = sdVrf.getSignerInfos();

			// A message with no signers is rejected rather than accepted with nothing checked.
			if ( signers == null || signers.isEmpty() ) {
				errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
				errorCode = "Error_00111";
				return false;
			}

			Iterator it = signers.iterator();
			ArrayList signerList = new ArrayList();
			
			// 서명자마다 출력 스트림을 연결하여 한 번의 읽기로 모든 서명자의 다이제스트를 갱신한다
			OutputStream vos = os;
			
			while ( it.hasNext() ) {
			    // Each SignerInfo is paired with the message's certificate set. setOutputStream
			    // returns the stream the next signer wraps, so the stream written below is the one
			    // returned for the last signer in iteration order.
			    SignerInfoVerify siv = new SignerInfoVerify( new Signer( (SignerInfo)it.next(), certSet ) );
			    vos = siv.setOutputStream(vos);
			    
			    signerList.add(siv);
			}		

	        // Reads in 1024-byte chunks until read returns -1 at end of stream; a read of 0 bytes
	        // simply loops again.
	        byte [] buffer = new byte[1024];
	        int readLength = 0;
	        while ( (readLength = is.read(buffer)) >= 0 ) {
				vos.write(buffer, 0, readLength);
	        }
	        // Flushing pushes any buffered bytes through the chain before the signers are checked.
	        vos.flush();

			// Signers are checked only after all content has passed through the chain. Any
			// exception from verify propagates out of this method, and callers such as
			// verify(byte[], byte[], String) catch it and return false.
			for ( int i=0; i<signerList.size(); i++ ) {
			  ((SignerInfoVerify)signerList.get(i)).verify();	
			}				
			
        } else if ( contentType.equals( "1.2.840.113549.1.7.3" ) ) {
			
			// envelopedData: the content is decrypted only, with no signature check, and certSet
			// is left untouched.
			EnvelopedData edVrf = new EnvelopedData( contentInfo.getContent().encode() );
	
			// The content-encryption key is recovered with the caller's RSA private key from the
			// first recipient entry that decrypts; null means no entry worked.
			byte [] secretKeyValue = getDecryptedSecretKey(edVrf.getRecipientInfos(), privKey);
			
			if (secretKeyValue == null) {
			  errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";
			  errorCode = "Error_00112";
				return false;
			}
			
			EncryptedContentInfo eci = edVrf.getEncryptedContentInfo();					
			
			byte [] iv = eci.getIV();		
			byte [] encryptedContent = eci.getEncryptedContent();
		
			is = (input != null) ? input : new ByteArrayInputStream( encryptedContent );
		    CipherOutputStream cos = null;
			
			try {
				// The content-encryption OID picks the cipher: SEED, ARIA or DESede, each in CBC
				// mode with PKCS5 padding. Any unrecognised OID falls back to SEED. The IV comes
				// from the message itself.
				String tempoid = eci.getContentEncryptionAlgorithm().getOid();
				String cipherAlgorithm = null;
   				
				if ( tempoid.equals( "1.2.410.200004.1.4" ) ) {
					cipherAlgorithm = "SEED/CBC/PKCS5";
				} else if ( tempoid.equals( "1.2.410.200004.5.2.100.2" ) ) {
					cipherAlgorithm = "ARIA/CBC/PKCS5";
				} else if ( tempoid.equals( "1.2.840.113549.3.7" ) ) {
					cipherAlgorithm = "DESede/CBC/PKCS5";
				} else {
					cipherAlgorithm = "SEED/CBC/PKCS5";
				}
				
				// Decrypted bytes are written straight into os, so with a file output they go to
				// disk as they are produced.
				cos = new CipherOutputStream(os, getCipher(CipherUtil.DECRYPT_MODE, cipherAlgorithm, secretKeyValue, iv));
				
				copyStream(is, cos);
				
	            // finish() runs only after copyStream has delivered all ciphertext, which
	            // completes the decryption before recvData is taken from os.
	            cos.finish();
			
			} catch ( Exception e ) {
				// Failures in this block print the stack trace as well as logging it, and return
				// false instead of propagating.
				errorMsg = e.getMessage();
				e.printStackTrace();
				stackTraceMsg = Debug.logException(e);
				return false;
			} 						
     }  else if(contentType.equals("1.2.840.113549.1.7.4")) {
        // signedAndEnvelopedData: the signer chain is built before the content is decrypted, so
        // the plaintext reaches every signer in one pass.
        SignedAndEnvelopedData saeData = null;
        saeData = new SignedAndEnvelopedData(contentInfo.getContent().encode());
        saeData.getRecipientInfos();
        
        // certSet is taken from this message before the empty-signer check, as in the signedData
        // branch.
        this.certSet = saeData.getCertificates();
        Set signers = saeData.getSignerInfos();
        if ( signers == null || signers.isEmpty() ) {
            errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
            errorCode = "Error_00111";
            return false;
        }
        Iterator it = signers.iterator();
        
        ArrayList signerList = new ArrayList();
		
		OutputStream vos = os;
		
		while ( it.hasNext() ) {
		    SignerInfoVerify siv = new SignerInfoVerify( new Signer( (SignerInfo)it.next(), certSet ) );
		    vos = siv.setOutputStream(vos);
		   
		    signerList.add(siv);
		}		
		
		// The content key is recovered as in the envelopedData branch. A failure here returns
		// false after the signer chain is built but before any content is read.
		byte[] decryptKey = getDecryptedSecretKey(saeData.getRecipientInfos(), privKey);
		if (decryptKey == null) {
	  	  errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";
		  errorCode = "Error_00112";
		  return false;
		}
		
		EncryptedContentInfo eci = saeData.getEncryptedContentInfo();					
		byte [] encryptedContent = eci.getEncryptedContent();
		byte [] iv = eci.getIV();		
	
		is = (input != null) ? input : new ByteArrayInputStream( encryptedContent );	
		CipherInputStream cis = null;
		
		SignerInfoVerify siv = null;
		
		try {
			// Only the SEED and ARIA OIDs are recognised here; every other OID decrypts as SEED.
			String tempoid = eci.getContentEncryptionAlgorithm().getOid();
			String cipherAlgorithm = null;
				
			if ( tempoid.equals( "1.2.410.200004.1.4" ) ) {
				cipherAlgorithm = "SEED/CBC/PKCS5";
			} else if ( tempoid.equals( "1.2.410.200004.5.2.100.2" ) ) {
				cipherAlgorithm = "ARIA/CBC/PKCS5";
			}  else {
				cipherAlgorithm = "SEED/CBC/PKCS5";
			}
			
			// Here decryption happens while reading. CipherInputStream yields plaintext from is in
			// reads of up to 8192 bytes, and that plaintext is written into the signer chain.
			cis = new CipherInputStream(is, getCipher(CipherUtil.DECRYPT_MODE, cipherAlgorithm, decryptKey, iv));
	        
	        byte [] buffer = new byte[8192];
	        int readLength = 0;
	        while ( (readLength = cis.read(buffer)) >= 0 ) {
				vos.write(buffer, 0, readLength);
	        }
	
			// Each signer also receives the recovered content key, the IV and the cipher name. The
			// first exception from any verify ends the loop and returns false.
			for ( int i=0; i<signerList.size(); i++ ) {
			  siv = (SignerInfoVerify)signerList.get(i);
			  siv.verify(decryptKey, iv, cipherAlgorithm);
			}				
			
		} catch(Exception e) {
		  	e.printStackTrace();
		  	errorMsg = e.getMessage();
 	      	stackTraceMsg = Debug.logException(e);
		  	return false;
		} finally {
			// siv holds the SignerInfoVerify last taken from the list, so only that one is closed.
			// It is still null, and nothing is closed, when the failure happens before the verify
			// loop.
			if(siv != null){
			  siv.close();
			}
		}
     } 

		// With a caller-supplied output stream recvData becomes null, so getRecvData cannot return
		// content that was written to a file. Otherwise it is a copy of whatever reached the
		// internal buffer.
		recvData = (output == null) ? ((ByteArrayOutputStream)os).toByteArray() : null;											
		
		// Reaching this line means no step failed; the same true is returned whichever content
		// type was handled.
		return true;
	}

    /**
	 * 수신자 정보의 대칭키를 개인키로 복호화하는 메소드이다.
	 *
	 * @param recipientInfos 수신자 정보
	 * @param privKey 개인키
	 * @return 복호화된 대칭키
	 */
	byte[] getDecryptedSecretKey(Set recipientInfos, PrivateKey privKey) {
		
		// Tries each recipient entry in iteration order with one RSA CipherUtil and returns the
		// first non-null decryption. decryptFinal runs after every attempt, successful or not,
		// before the next init. An empty set, or one where no attempt yields a key, returns null,
		// and errorMsg then holds the last cipher error if any attempt threw.
		Iterator comps = recipientInfos.iterator();
		byte [] decryptedKey = null;
		byte [] encryptedKey = null;
		CipherUtil cipher = new CipherUtil( "RSA" );
		
		while ( comps.hasNext() ) {
		  RecipientInfo ri = (RecipientInfo)comps.next();
		  encryptedKey = ri.getEncryptedKey();
		  
		  try {
		    cipher.decryptInit( privKey );
		    decryptedKey = cipher.decryptUpdate( encryptedKey );
		  } catch ( Exception e ) {
		    errorMsg = cipher.getErrorMsg();
		    stackTraceMsg = Debug.logException(e);
		  } finally {
		    if ( cipher != null )
		      cipher.decryptFinal();
		  }
  
		  // A failed attempt is not fatal: the exception is logged and the loop moves on to the
		  // next recipient entry.
		  if ( decryptedKey != null ) {
		    break;
		  }
		}
		
		return decryptedKey;
    
	}

	/**
	 * 개인키의 암호를 검증하고 PKCS7포맷의 전자서명을 검증한다.
	 * 
	 * @param p7Data PKCS7포맷의 전자서명
	 * @param encPrivKey 개인키
	 * @param encpass 개인키 암호
	 * @return 전자서명 검증 결과
	 */
	public boolean verifyEncPass(String p7Data, byte[] encPrivKey, String encpass) {
		// The string becomes bytes through the platform default charset, so only text that encodes
		// back to the original bytes, such as Base64 armor, arrives intact.
		return verifyEncPass(p7Data.getBytes(), encPrivKey, encpass);
	}
	
	public boolean verifyEncPass(byte[] p7Data, byte[] encPrivKey, String encpass) {
		// 개인키 패스워드 검증
		String passwd = null;
		// encpass is not the password itself: decPassword turns it into the plain password, and a
		// null from decPassword returns false before the message is touched. A null encpass passes
		// a null password straight on.
		if (encpass != null) {
			passwd = decPassword(encpass);
			if ( passwd == null)
				return false;
		}
		return verify(p7Data, encPrivKey, passwd);
	}
	
	/** 
	 * 개인키를 비밀번호로 검증하고 파일을 검증하는 메소드이다.
	 * 
	 * @param fileName 전자서명 파일 경로
	 * @param outFileName 전자서명 해지된 파일 경로
	 * @param encPrivKey 개인키
	 * @param encpass 개인키 비밀번호
	 * @param type 파일 구분 0x00:base64, 0x01:der
	 * @return 파일의 서명검증결과
	 * @exception FileNotFoundException 파일 오류 발생
	 * @exception IOException 파일 읽기, 쓰기 도중 오류 발생
	 */
	public boolean verifyFromFileEncPass(String fileName, String outFileName, 
										 byte [] encPrivKey, String encpass, int type) throws FileNotFoundException, IOException {
		// 개인키 패스워드 검증		
		String passwd = null;		
		// Same password handling as verifyEncPass, then the file-based verifyFromFile does the
		// reading, checking and writing.
		if (encpass != null) {
			passwd = decPassword(encpass);
			if (passwd == null)
				return false;
		}
		return verifyFromFile(fileName, outFileName, encPrivKey, passwd, type);
	}
	
    /**
	 * PKCS7 전자서명을 검증한다. HEADER 포함에 상관없이 검증한다.
	 *
	 * @param p7Data 원문이 전자서명된 PKCS7
	 * @param privKeyBytes 개인키
	 * @return 전자서명 검증 결과
	 */
	public boolean verify(byte[] p7Data, byte[] privKeyBytes) {

		//class RSAPrivateCrtKey : 개인키를 읽기위해 객체 생성 
		PrivateKey pkey = null;

		try {
			// Raw key path: privKeyBytes is parsed directly as an RSA CRT private key with no
			// password. An Asn1Exception from parsing returns false before the message is
			// examined.
			pkey = new RSAPrivateCrtKey( privKeyBytes );		
		} catch (Asn1Exception e1) {
			stackTraceMsg = Debug.logException(e1);
			return false;
		}
		boolean withHeader;

		byte[] tempB = new byte[ "-----BEGIN PKCS7-----".length() ];

		System.arraycopy(p7Data, 0, tempB, 0, Math.min(p7Data.length, tempB.length));

		if ( !KicaUtil.equalsBinData(tempB, "-----BEGIN PKCS7-----".getBytes()) )
			withHeader = false;
		else
			withHeader = true;

		try {

			if (withHeader == false) { //Base64형태가 아닌, Binary 형태
				// DER input goes to the stream-based verifyPKCS7 with no input or output, so the
				// content is taken from the message and kept in recvData.
				return verifyPKCS7(null, null, p7Data, pkey);
			} else { // Base64 형태여야만 가능. 

				byte[] encoded = null;
				InputStream bais = null;
				Base64InputStream bis = null;
				try {
					bais = new ByteArrayInputStream( p7Data );

					bis = new Base64InputStream( bais,
							"-----BEGIN PKCS7-----",
							"-----END PKCS7-----");

					encoded = new byte[ bis.available() ];
					bis.read(encoded);
				} catch (Exception e) {
					stackTraceMsg = Debug.logException(e);
					return false;
				} finally {
					// Closing the memory streams in finally cannot affect the bytes already
					// decoded into encoded.
					try { if ( bis != null ) bis.close(); } catch (IOException e) {}
					try { if ( bais != null ) bais.close(); } catch (IOException e) {}
				}
				return verifyPKCS7(null, null, encoded, pkey);
			}
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 개인키 암호정보를 갖고 전자서명 검증
	 * 
	 * @param p7Data PKCS7포맷의 전자서명
	 * @param encPrivKey 개인키
	 * @param passwd 비밀번호
	 * @return 전자서명 검증 결과
	 */
	public boolean verify(byte[] p7Data, byte[] encPrivKey, String passwd) {

		// The key bytes and passwd reach KeyUtil only inside verifyPKCS7, so a wrong password
		// surfaces there as an exception and the catch below turns it into false.
		boolean withHeader;

		byte[] tempB = new byte[ "-----BEGIN PKCS7-----".length() ];

		System.arraycopy(p7Data, 0, tempB, 0, Math.min(p7Data.length, tempB.length));

		if ( !KicaUtil.equalsBinData(tempB, "-----BEGIN PKCS7-----".getBytes()) )
			withHeader = false;
		else
			withHeader = true;

		try {

			if (withHeader == false) { //Base64형태가 아닌, Binary 형태
				return verifyPKCS7(p7Data, encPrivKey, passwd);
			} else { // Base64 형태여야만 가능. 

				byte[] encoded = null;
				InputStream bais = null;
				Base64InputStream bis = null;
				try {
					bais = new ByteArrayInputStream( p7Data );

					bis = new Base64InputStream( bais,
							"-----BEGIN PKCS7-----",
							"-----END PKCS7-----");

					encoded = new byte[ bis.available() ];
					bis.read(encoded);
				} catch (Exception e) {
					stackTraceMsg = Debug.logException(e);
					return false;
				} finally {
					try { if ( bis != null ) bis.close(); } catch (IOException e) {}
					try { if ( bais != null ) bais.close(); } catch (IOException e) {}
				}
				return verifyPKCS7(encoded, encPrivKey, passwd);
			}
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			e.printStackTrace();
			return false;
		}
	}

	/** 
	 * 전자서명된 파일을 검증하고 성공하면 원문파일로 해지하기 위한 함수
	 * @param fileName 전자서명 파일명
	 * @param outFileName  전자서명 해지된 파일명
	 * @param encPrivKey  개인키
	 * @param passwd  개인키 암호 문자열
	 * @param type  파일 구분 0x00:base64, 0x01:der
	 */
	public boolean verifyFromFile(String fileName, String outFileName, byte[] encPrivKey, String passwd, int type) throws FileNotFoundException, IOException {

		// After a successful check, getRecvData is written to outFileName, so outFileName is
		// touched only on success.
		byte[] p7Data;

		//파일로부터 읽어오기
		try {
			p7Data = FileUtil.readBytesFromFileName(fileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "PKCS#7 \uc11c\uba85\uc744 \uac80\uc99d\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00106";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		} catch (IOException ioe) {
			errorMsg = "PKCS#7 \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00107";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		boolean result;
		try {
			byte[] encoded = null;

			// type picks the decoding: 0x00 means Base64 with armor and 0x01 means DER. Any other
			// value passes null to verifyPKCS7.
			if ( type == 0x00) {  //Base64형태일 경우
				InputStream bais = null;
				Base64InputStream bis = null;
				try {
					bais = new ByteArrayInputStream( p7Data );
					bis = new Base64InputStream( bais, "-----BEGIN PKCS7-----", "-----END PKCS7-----");							
					encoded = new byte[ bis.available() ];
					bis.read(encoded);
					bis.close();
					bais.close();
				} catch (Exception e) {
					stackTraceMsg = Debug.logException(e);
					return false;
				} finally {
					// These closes are not guarded, so an IOException from them leaves the inner
					// try and is caught by the outer handler, which returns false.
					if ( bis != null ) bis.close();
					if ( bais != null ) bais.close();
				}
			} else if ( type == 0x01) {   // der 형태일 경우 
				encoded = p7Data;
			}

			result = verifyPKCS7(encoded, encPrivKey, passwd);
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		} 
		// A write failure is reported with Error_00108 and rethrown as an IOException with no
		// message, even though verification itself succeeded.
		if (result) { // 검증이 성공하면 원문을 읽어서 파일에 저장
			byte[] recv = getRecvData();
			try {
				FileUtil.writeBytesToFile(recv, outFileName);
			} catch (IOException ioe) {
				errorMsg = "\uc6d0\ubb38\uc744 \uc800\uc7a5\ud560 \ud30c\uc77c \uacbd\ub85c\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
				errorCode = "Error_00108";
				stackTraceMsg = Debug.logException(ioe);
				throw new IOException();
			} 
		}

		return result;
	}

	/**
	 * HEADER 포함에 상관없이 PKCS7포맷의 전자서명을 검증한다.
	 * 
	 * @param p7Data PKCS7포맷의 전자서명
	 * @return 전자서명 검증 결과
	 */
	public boolean verify(String p7Data) {
		// Passes no key, so no PrivateKey is built, and the string is converted with the platform
		// default charset.
		return verify(p7Data.getBytes(), null, null);
	}

	/**
	 * HEADER 포함에 상관없이 개인키로 PKCS7포맷의 전자서명을 검증한다.
	 * 
	 * @param p7Data PKCS7포맷의 전자서명
	 * @param encPrivKey 개인키
	 * @param passwd 개인키 비밀번호
	 * @return 전자서명 검증 결과
	 */
	public boolean verify(String p7Data, byte[] encPrivKey, String passwd) {
		return verify(p7Data.getBytes(), encPrivKey, passwd);
	}

	/**
	 * 원문을 리턴한다.<br>
	 * getRecvData()로 원문을 리턴받은 후, Byte단위의 File IO를 할 경우,
	 * 	FileUtil클래스를 이용하라.<br>
	 * <br>
	 */
	public byte[] getRecvData() {
		// Returns the field itself, not a copy. It is null before any run, and after a run that
		// wrote to a caller-supplied stream.
		return recvData;
	}

	/**
	 * 서명인의 CertificateSet을 리턴한다.
	 */
	public Set getCertificateSet() {
		// Returns the field itself, which is null until a signedData or signedAndEnvelopedData
		// message has been parsed.
		return certSet;
	}

	/**
	 * 서명인의 공인인증서 정보들을 배열에 담아서 리턴한다.
	 */
	public X509Certificate[] getCertificate() {
		// Before any message has been processed certSet is null, so this reports Error_00167 and
		// returns null.
		if ( certSet == null )	{
			errorMsg = "\uc778\uc99d\uc11c Set\uc774 \ucd08\uae30\ud654 \ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00167";
		    
			return null;
		}
		// Certificates are copied in the set's iteration order, each cast to X509Certificate; an
		// element of another class would throw ClassCastException here.
		X509Certificate[] certArray = new X509Certificate[certSet.size()];
		Iterator it = certSet.iterator();
		int i=0;
		while ( it.hasNext() ) certArray[i++] =(X509Certificate)it.next();		

 	   	return certArray;
	}

	/**
	 * Checks only the first certificate in the array, which is the first in the set's iteration
	 * order. It must match userDN, pass isValidPolicyOid(oids) when anyPolicy is 0, and pass
	 * CertUtil.isValid(true, null). An empty certificate set returns false without setting
	 * errorMsg.
	 */
	public boolean isValidCertificate( String userDN, int anyPolicy, String[] oids ) {
	    X509Certificate[] certArray;
	    boolean result = false;
	    certArray = getCertificate();
	    
	    if ( certArray == null )
	        return false;

        CertUtil cu = null;

        if(certArray.length > 0){
            try{
                cu = new CertUtil(certArray[0].getEncoded());
            }catch ( Exception e ){
                stackTraceMsg = Debug.logException(e);
                return false;
            }
            
            if(!cu.isSubjectDN(userDN)){
                errorMsg = "\uc785\ub825\ubc1b\uc740 \uc0ac\uc6a9\uc790\uc758 DN\uacfc \uc11c\uba85\ud55c \uc778\uc99d\uc11c\uc758 DN\uc774 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
                errorCode = "Error_00169";
                return false;
            }
            
        
            // anyPolicy 0 enforces isValidPolicyOid(oids); any nonzero value skips the policy
            // check.
            if ( anyPolicy == 0 ) {
                
                result = cu.isValidPolicyOid( oids );
                if ( !result ) { 
                    errorMsg = "\ud574\ub2f9 \uc778\uc99d\uc11c\uc758 \ub4f1\uae09\uc744 \ud655\uc778 \ud558\uc2dc\uace0 \uc0ac\uc6a9\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
                    errorCode = "Error_00168";
                    return result;
                }
                
            }
            
            result = cu.isValid( true, null );
            if ( !result ) { 
                errorMsg = cu.getErrorMsg();
                return result;
            }
            
            result = true;
        }
        
		return result;
	}
	
	/**
	 * 서명인의 공인인증서 유효성을 체크한다.
	 * @param fromZenveTia 인증서 유효성 확인 시 사용할 인증기관 정보의 출처
	 * @param path 인증기관 인증서 경로
	 */
	public boolean isValidCertificate( boolean fromZenveTia, String path ) {
	    X509Certificate[] certArray;
	    certArray = getCertificate();
	    
	    if ( certArray == null )
	        return false;
	        
    	CertUtil cu = null;
    	boolean ret = true;

    	// Every certificate must pass CertUtil.isValid(fromZenveTia, path), and the first failure
    	// returns false with its message. An empty set returns true, since the loop never runs.
    	for( int i=0; i < certArray.length; i++){
    		try{
    			cu = new CertUtil(certArray[i].getEncoded());
    		}catch ( Exception e ){
    			stackTraceMsg = Debug.logException(e);
                return false;
    		}
		
    		ret = cu.isValid(fromZenveTia, path);

    		if(ret == false){
    			errorMsg = cu.getErrorMsg();
    			return false;
    		}
    	}

    	return true;	    
	}
	
	/**
	 * 서명인의 공인인증서 유효성을 체크한다.
	 *
	 * @param do_verify true는 서명정보의 모든 유저의 공인인증서, false는 userDN과 일치하는 유저의 공인인증서를 검사
	 * @param userDN 사용자의 DN
	 * @param anyPolicy 0이면 oids에 정해진 정책만 타당하다고 신뢰
	 * @param oids 유저의 공인인증서 정책(예:범용,용도제한등)에 대한 OID
	 * @return 인증서 유효성 검사 결과
	 */
	public boolean isValidCertificate( boolean do_verify, String userDN, int anyPolicy, String[] oids ) {
	    X509Certificate[] certArray;
	    boolean result = false;
	    boolean ismember = false;
	    certArray = getCertificate();
	    
	    if ( certArray == null )
	        return false;

        CertUtil cu = null;

        for( int i=0; i < certArray.length; i++){
            try{
                cu = new CertUtil(certArray[i].getEncoded());
            }catch ( Exception e ){
                stackTraceMsg = Debug.logException(e);
                return false;
            }

            // do_verify true checks every certificate regardless of DN. do_verify false checks
            // only those whose subject matches userDN and skips the rest. In both modes a policy
            // or validity failure on any checked certificate returns false at once.
            if(do_verify){
                if ( anyPolicy == 0 ) {            
                    result = cu.isValidPolicyOid( oids );
                    if ( !result ) { 
                        errorMsg = "\ud574\ub2f9 \uc778\uc99d\uc11c\uc758 \ub4f1\uae09\uc744 \ud655\uc778 \ud558\uc2dc\uace0 \uc0ac\uc6a9\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
                        errorCode = "Error_00168";
                        return result;
                    }
                }           
                // Validation here uses CertUtil.isValid(1) rather than the (boolean, String) form
                // used by the other overloads.
                result = cu.isValid( 1 );
                if ( !result ) { 
                    errorMsg = cu.getErrorMsg();
                    return result;
                }
                result = true;
                ismember = true;
            }else{
                if(cu.isSubjectDN(userDN)){
                    if ( anyPolicy == 0 ) {            
                        result = cu.isValidPolicyOid( oids );
                        if ( !result ) { 
                            errorMsg = "\ud574\ub2f9 \uc778\uc99d\uc11c\uc758 \ub4f1\uae09\uc744 \ud655\uc778 \ud558\uc2dc\uace0 \uc0ac\uc6a9\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
                            errorCode = "Error_00168";
                            return result;
                        }
                    }           
                    result = cu.isValid( 1 );
                    if ( !result ) { 
                        errorMsg = cu.getErrorMsg();
                        return result;
                    }
                    result = true;
                    ismember = true;
                }
            }
        }
        
        // ismember is set only when at least one certificate passed every check. An empty set
        // therefore ends here with Error_00169 even when do_verify is true. For example, with
        // do_verify false and two certificates whose subjects both differ from userDN, the result
        // is false with Error_00169.
        if(!ismember){
            errorMsg = "\uc785\ub825\ubc1b\uc740 \uc0ac\uc6a9\uc790\uc758 DN\uacfc \uc11c\uba85\ud55c \uc778\uc99d\uc11c\uc758 DN\uc774 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
            errorCode = "Error_00169";
            return false;
        }else{
            return result;
        }
	}
	/**
	 * 서명인의 공인인증서 유효성을 체크한다.
	 *
	 * @return true는 사용가능, false는 사용불가능한 공인인증서
	 */
	public boolean isValidCertificate() {
		// Validates every certificate with fromZenveTia true and no explicit path.
		return isValidCertificate(true, null);
	}

	/**
	 * 서명인의 공인인증서 유효성을 체크한다.
	 * @param fromZenveTia 인증서 유효성 확인 시 사용할 인증기관 정보의 출처
	 * @return true는 사용가능, false는 사용불가능한 공인인증서
	 */
	public boolean isValidCertificate( boolean fromZenveTia ) {
		// Delegates with a null path, so only the fromZenveTia flag selects where CA information
		// comes from.
		return isValidCertificate( fromZenveTia, null );
	}
	
   /**
     * 서명 시간을 반환한다.
     *
     * @param p7Data PKCS#7 message
     * @return 서명 시간
     */
    public String[] getSignedTime( byte[] p7Data ) {

        // Signing times are read without verifying any signature; armored or DER input is detected
        // with the same 21-byte probe as the verify methods.
        boolean withHeader;

        byte[] tempB = new byte[ "-----BEGIN PKCS7-----".length() ];

        System.arraycopy(p7Data, 0, tempB, 0, Math.min(p7Data.length, tempB.length));

        if ( !KicaUtil.equalsBinData(tempB, "-----BEGIN PKCS7-----".getBytes()) )
            withHeader = false;
        else
            withHeader = true;

        try {

            if( withHeader ){
                InputStream bais = new ByteArrayInputStream( p7Data );
                Base64InputStream bis = new Base64InputStream(
                bais, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
                
                // Same single-read decode as verifyDetached; the size comes from available().
                byte [] encoded = new byte[ bis.available() ];
                bis.read(encoded);

                return getSignedTimeCore(encoded);
            }else{
                return getSignedTimeCore(p7Data);
            }
        } catch (Exception e) {
            // Decoding errors and any exception escaping getSignedTimeCore are all reported as
            // Error_00247 with a null return.
            errorMsg = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";  
            errorCode = "Error_00247";       
            stackTraceMsg = Debug.logException(e);
            return null;
        }
    }
    
    /*
     * 전자서명 시간을 추출한다.
     * @param encoded PKCS#7 message
     * @return 서명 시간
     */
    private String[]  getSignedTimeCore( byte[] encoded ) throws Exception {
    	// Returns one time string per signer, in the signer set's iteration order. It returns null
    	// for envelopedData, for an unknown content type, or when any signer lacks a readable
    	// signing time.
    	String[] signedTimeList  = null; 
    	ContentInfo cInfo = null;

	    try {
	       cInfo = new ContentInfo( encoded );
	    } catch (Exception e) { 
	        errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4."; 
	        errorCode = "Error_00111";
	        stackTraceMsg = Debug.logException(e);
	        return null;           
	    }                    
    	              
	    String contentType = cInfo.getContentType();
	
	    if ( contentType.equals( "1.2.840.113549.1.7.2" ) ) {
	        SignedData sdVrf = new SignedData( cInfo.getContent().encode() );
    
	        // As a side effect, certSet and recvData are overwritten with this message's
	        // certificates and embedded content, so getCertificate and getRecvData reflect it
	        // afterwards.
	        certSet = sdVrf.getCertificates();  
	        this.recvData = sdVrf.getSignedMessage();
	     
	        Set signers = sdVrf.getSignerInfos();
	        Iterator si_list = signers.iterator(); 
	        
	        signedTimeList = new String[signers.size()];
	        SignedAttributes signedAttributes;
	        UTCTime signedTime; 
	        int i = 0;
	        
	        while (si_list.hasNext()) {
	            SignerInfo si = (SignerInfo)si_list.next();
	        
	            try {
	            	// If a signer has no signing-time attribute, getSignedTime returns null and
	            	// getTime throws. One such signer therefore makes the whole call return null
	            	// with Error_00247.
	            	signedAttributes = new SignedAttributes( si.getSignedAttributes() );	
		        	signedTime = getSignedTime(signedAttributes);
		        	signedTimeList[i] =  signedTime.getTime();
		        	i++;
	            } catch(Exception e) {
    		        errorMsg = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";  
    		        errorCode = "Error_00247";       
    		        stackTraceMsg = Debug.logException(e);
    		        return null;	            	
	            }
	        
	        }
	        
	        return signedTimeList;
	    }  else if ( contentType.equals( "1.2.840.113549.1.7.3" ) ) {
	        errorMsg = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";  
	        errorCode = "Error_00247";		
	        return null;
	    } else if ( contentType.equals( "1.2.840.113549.1.7.4" ) ) {
	        // Certificates are stored but recvData is left as it was, because the content stays
	        // encrypted here.
	        SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData( cInfo.getContent().encode() );
	
	        certSet = sdVrf.getCertificates();  
	
	        Set signers = sdVrf.getSignerInfos(); 
	
	        Iterator si_list = signers.iterator();

	        signedTimeList = new String[signers.size()];
	        SignedAttributes signedAttributes;
	        UTCTime signedTime; 
	        int i = 0;
	        
	        while (si_list.hasNext()) {
	            SignerInfo si = (SignerInfo)si_list.next();
	        
	            try {
	            	signedAttributes = new SignedAttributes( si.getSignedAttributes() );	
		        	signedTime = getSignedTime(signedAttributes);
		        	signedTimeList[i] =  signedTime.getTime();
		        	i++;
	            } catch(Exception e) {
    		        errorMsg = "PKCS7 \uba54\uc2dc\uc9c0\uc5d0\uc11c \uc804\uc790\uc11c\uba85 \uc2dc\uac04\uc744 \uac00\uc838\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";  
    		        errorCode = "Error_00247";       
    		        stackTraceMsg = Debug.logException(e);
    		        return null;	            	
	            }
	        
	        }
	        
	        return signedTimeList;
	    }
	    
	    // Reached only for a content type other than the three handled, where signedTimeList is
	    // still null.
	    return signedTimeList;
    }
    
    /*
     * 전자서명 시간을 반환한다.
     * @Param SignedAttributes
     */
    public UTCTime getSignedTime(SignedAttributes signedAttributes) {
        
    	// Scans every attribute, and when several carry the signing-time OID the last one wins,
    	// using only its first value. That value is cast to UTCTime, so a value of another class
    	// throws ClassCastException. Null is returned when the attribute is absent.
    	Iterator signedAttributeIterator = signedAttributes.getAttributes().iterator();
    		
    	Attribute att = null;
    	Vector values = null;
    	UTCTime signedTime = null;
		
		while(signedAttributeIterator.hasNext()) {
			att = (Attribute)signedAttributeIterator.next();
			// signingTime 속성
			if(att.getType().equals("1.2.840.113549.1.9.5")) {
				values = att.getValues();
				signedTime = (UTCTime)values.get(0);
			} 
		}

        return signedTime;
    }

    /**
     * Alias form: the decryption key is named by alias for KMSecretKeyFactory instead of being
     * passed in, and cert_index is forwarded unchanged to verifyPKCS7(byte[], String, int).
     */
    public boolean verify(String p7Data, String alias, int cert_index) {

		boolean withHeader;

		byte[] tempB = new byte[ "-----BEGIN PKCS7-----".length() ];

		System.arraycopy(p7Data.getBytes(), 0, tempB, 0, Math.min(p7Data.getBytes().length, tempB.length));

		if ( !KicaUtil.equalsBinData(tempB, "-----BEGIN PKCS7-----".getBytes()) )
			withHeader = false;
		else
			withHeader = true;

		try {

			if (withHeader == false) { 
	    	return verifyPKCS7(p7Data.getBytes(), alias, cert_index);
			} else { // Base64 형태여야만 가능. 

				byte[] encoded = null;
				InputStream bais = null;
				Base64InputStream bis = null;
				try {
				bais = new ByteArrayInputStream( p7Data.getBytes() );

				bis = new Base64InputStream( bais,
				"-----BEGIN PKCS7-----",
				   "-----END PKCS7-----");
				encoded = new byte[ bis.available() ];
				bis.read(encoded);
				bis.close();
				bais.close();

				} catch (Exception e) {
				  stackTraceMsg = Debug.logException(e);
	    return false;
		} finally {
			// Unguarded closes: an IOException here escapes to the outer catch and returns false.
			if ( bis != null ) bis.close();
			if ( bais != null ) bais.close();
		}				  		

				return verifyPKCS7(encoded, alias, cert_index);
			}
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
      return false;
    }
    }

    /**
     * 전자서명 파일을 검증하고 성공하면 원문파일로 해지하기 위한 함수 
     * @param fileName 전자서명 파일명
     * @param outFileName 전자서명 해지된 파일명
     * @param alias 키 별칭
     * @param cert_index 인증서 인덱스
     * @param type 파일 구분 0x00:base64, 0x01:der
     */
    public boolean verifyFromFile(String fileName, String outFileName, String alias, int cert_index, int type)
								throws FileNotFoundException, IOException {

	// Same read, decode, verify and write sequence as the password-based verifyFromFile, with the
	// key looked up by alias instead.
	byte[] p7Data;

	//파일로부터 읽어오기
	try {
	    p7Data = FileUtil.readBytesFromFileName(fileName);
	} catch (FileNotFoundException fnfe) {
	    errorMsg = "PKCS#7 \uc11c\uba85\uc744 \uac80\uc99d\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
	    errorCode = "Error_00106";
	    stackTraceMsg = Debug.logException(fnfe);
	    throw new FileNotFoundException();
	} catch (IOException ioe) {
	    errorMsg = "PKCS#7 \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
	    errorCode = "Error_00107";
	    stackTraceMsg = Debug.logException(ioe);
		throw new IOException();
	}
	
	boolean result;
	try {
	   byte[] encoded = null;

	    if ( type == 0x00) { //Base64형태일 경우
		InputStream bais = null;
		Base64InputStream bis = null;
		try {
			bais = new ByteArrayInputStream( p7Data );
	    	    bis = new Base64InputStream( bais,
	    			"-----BEGIN PKCS7-----",
	    			"-----END PKCS7-----");
		encoded = new byte[ bis.available() ]; 
		bis.read(encoded);
		} catch (Exception e) {
		  stackTraceMsg = Debug.logException(e);
	      return false;
		} finally {
			try { if ( bis != null ) bis.close(); } catch (IOException e) {}
			try { if ( bais != null ) bais.close(); } catch (IOException e) {}
		}
	    } else if ( type == 0x01) {   // der 형태일 경우 
		encoded = p7Data;
	    }

	    // No password or private key is needed here, because key recovery goes through alias in
	    // KMSecretKeyFactory.
	    result = verifyPKCS7(encoded, alias, cert_index);
	} catch (Exception e) {
	    stackTraceMsg = Debug.logException(e);
		return false;
	} 
	if (result) { // 검증이 성공하면 원문을 읽어서 파일에 저장
	    byte[] recv = getRecvData();
	    try {
		FileUtil.writeBytesToFile(recv, outFileName);
	    } catch (IOException ioe) {
			errorMsg = "\uc6d0\ubb38\uc744 \uc800\uc7a5\ud560 \ud30c\uc77c \uacbd\ub85c\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00108";
		stackTraceMsg = Debug.logException(ioe);
		throw new IOException();
	    }
	}

	return result;
}

protected boolean verifyPKCS7(byte [] encoded, String alias, int cert_index) throws Exception {

	// Works on whole byte arrays rather than streams. signedData is checked against its embedded
	// content, envelopedData is only decrypted, and signedAndEnvelopedData is decrypted and then
	// checked. recvData is set to the recovered content in every branch that returns true.
	ContentInfo cInfo = null;

    try {
       cInfo = new ContentInfo( encoded );
    } catch (Exception e) {	
	        errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";		
			errorCode = "Error_00111";
	        stackTraceMsg = Debug.logException(e);
        return false;				
    }       

    String contentType = cInfo.getContentType();
    if ( !contentType.equals( "1.2.840.113549.1.7.2" ) && !contentType.equals( "1.2.840.113549.1.7.3" )
            && !contentType.equals( "1.2.840.113549.1.7.4" ) ) {
        errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
        errorCode = "Error_00111";
        return false;
    }
    if ( contentType.equals( "1.2.840.113549.1.7.2" ) ) {
        SignedData sdVrf = new SignedData( cInfo.getContent().encode() );

        certSet = sdVrf.getCertificates();	
        // recvData is set before the signers are checked, so it holds the embedded content even
        // when a check later fails.
        recvData = sdVrf.getSignedMessage();
        if ( sdVrf.getSignerInfos() == null || sdVrf.getSignerInfos().isEmpty() ) {
            errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
            errorCode = "Error_00111";
            return false;
        }

        Set signers = sdVrf.getSignerInfos();
        Iterator si_list = signers.iterator();

        // Every signer must verify against recvData; the first exception stops the loop and
        // returns false with that exception's message.
        while (si_list.hasNext()) {
            SignerInfo si = (SignerInfo)si_list.next();

            try {
                Signer signer = new Signer( si, certSet );
                signer.verify( recvData );
            } catch(Exception e) {
				errorMsg = e.getMessage();
	            stackTraceMsg = Debug.logException(e);
				return false;
			}
    	}

        return true;
    }  else if ( contentType.equals( "1.2.840.113549.1.7.3" ) ) {
        EnvelopedData edVrf = new EnvelopedData( cInfo.getContent().encode() );

        Set recipientInfos = edVrf.getRecipientInfos();

        Iterator comps = recipientInfos.iterator();
        byte [] vrfEncKey = null;

	// Each recipient's wrapped key is passed with the IV and alias to unwrapSecretKey, and the
	// first non-null key ends the loop. If no entry yields a key, the result is Error_00112.
	KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
	KMSecretKey kmsecretkey  = null ;

		EncryptedContentInfo ec = edVrf.getEncryptedContentInfo(); 			
		
		byte [] iv = ec.getIV();
		byte [] vrfEncContent = ec.getEncryptedContent();

		// When the message carries no IV, a fixed 16-byte constant is substituted, so
		// unwrapSecretKey always receives one.
		if ( iv == null ) iv = "0123456789012345".getBytes();

        while ( comps.hasNext() ) {
            RecipientInfo ri = (RecipientInfo)comps.next();
            vrfEncKey = ri.getEncryptedKey();
        		
           	kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias);
		
        	if (kmsecretkey != null ) break;
		}

		if (kmsecretkey == null) {
        errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";		
		errorCode = "Error_00112";
    	return false;
    	}
  
    	byte [] content = null;
	KMCipher cipher = null;

    	try {
		    
			String	tempoid = ec.getContentEncryptionAlgorithm().getOid();
    		
    		// As in the stream path, the OID maps to SEED, ARIA or DESede in CBC mode with PKCS5
    		// padding, defaulting to SEED.
    		if ( tempoid.equals( "1.2.410.200004.1.4" ) ) {
	  			cipher = new KMCipher( "SEED/CBC/PKCS5" );	
    		} else if ( tempoid.equals( "1.2.410.200004.5.2.100.2" ) ) {
	  			cipher = new KMCipher( "ARIA/CBC/PKCS5" );			    			    		
    		} else if ( tempoid.equals( "1.2.840.113549.3.7" ) ) {
	  			cipher = new KMCipher( "DESede/CBC/PKCS5" );			    			    		
		 	} else {
    			cipher = new KMCipher( "SEED/CBC/PKCS5" );			    		
    		}       		

      			
    		if ( iv == null ) {
      			cipher.init( 2, kmsecretkey );
		 	} else {
		  		cipher.init( 2, kmsecretkey );
      		}            			

                    // The whole ciphertext is decrypted in one doFinal call, so memory use grows
                    // with message size. A null result counts as failure.
                    content = cipher.doFinal(vrfEncContent);

 		 	if ( content == null ) {
			    errorMsg = "\ub300\uce6d\ud0a4 \uc54c\uace0\ub9ac\uc998 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.1";		
                return false;
      		}   
    	} catch ( Exception e ) {
			errorMsg = "\ub300\uce6d\ud0a4 \uc54c\uace0\ub9ac\uc998 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.2";
	        stackTraceMsg = Debug.logException(e);
	    	return false;
    	}
        recvData = content;

        return true;
     }  else if ( contentType.equals( "1.2.840.113549.1.7.4" ) ) {
        // The signer set is checked before certSet is replaced, so a message with no signers
        // leaves the previous certificates in place.
        SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData( cInfo.getContent().encode() );

        Set recipientInfos = sdVrf.getRecipientInfos();
        if ( sdVrf.getSignerInfos() == null || sdVrf.getSignerInfos().isEmpty() ) {
            errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
            errorCode = "Error_00111";
            return false;
        }

        certSet = sdVrf.getCertificates();	

        Iterator comps = recipientInfos.iterator();
        byte [] vrfEncKey = null;
	KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
	KMSecretKey kmsecretkey  = null ;
		
		EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo(); 			
		byte [] vrfEncContent = ec.getEncryptedContent();
		byte [] iv = ec.getIV();
		if ( iv == null ) iv = "0123456789012345".getBytes();

        while ( comps.hasNext() ) {
            RecipientInfo ri = (RecipientInfo)comps.next();
            vrfEncKey = ri.getEncryptedKey();
        		
           	kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias);
		
        	if (kmsecretkey != null ) break;
		}

		if (kmsecretkey == null) {
              errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";		
		      errorCode = "Error_00112";		
        	return false;
    		}
    		
		  String	tempoid = ec.getContentEncryptionAlgorithm().getOid();

	KMCipher cipher = null;
	// tempencAlgo starts as SEED and changes only for the ARIA OID; the same name is later passed
	// to every Signer.verify call.
	String tempencAlgo = "SEED/CBC/PKCS5";
    		if ( tempoid.equals( "1.2.410.200004.1.4" ) ) {
	  			cipher = new KMCipher( tempencAlgo );	
    		} else if ( tempoid.equals( "1.2.410.200004.5.2.100.2" ) ) {
    			tempencAlgo = "ARIA/CBC/PKCS5";
	  			cipher = new KMCipher( tempencAlgo  );			    			    		
		 	} else {
    			cipher = new KMCipher( tempencAlgo );			    		
    		}    
  
    	byte [] content = null;
    	try {
    		if ( iv == null ) {
      			cipher.init( 2, kmsecretkey );
		 	} else {
		  		cipher.init( 2, kmsecretkey );
      		}            			

                    // As in the envelopedData branch, the full content is decrypted at once before
                    // any signer is checked.
                    content = cipher.doFinal(vrfEncContent);

		  if ( content == null ) {
			    errorMsg = "\ub300\uce6d\ud0a4 \uc54c\uace0\ub9ac\uc998 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";		
                return false;
      		}   
    	} catch ( Exception e ) {
    		errorMsg = "\ub300\uce6d\ud0a4 \uc54c\uace0\ub9ac\uc998 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";		
		 	stackTraceMsg = Debug.logException(e);
      		return false;
    	}  
	// Only the first 16 bytes of the unwrapped key's encoding go to the signers. If getEncoded
	// returns fewer than 16 bytes, arraycopy throws and the exception leaves this method; a
	// 16-byte key is copied whole.
	byte[] key = new byte[16];
    System.arraycopy(kmsecretkey.getEncoded() ,0,key,0,key.length);

        Set signers = sdVrf.getSignerInfos();
        Iterator si_list = signers.iterator();

        while (si_list.hasNext()) {
            SignerInfo si = (SignerInfo)si_list.next();

            try {
                Signer signer = new Signer( si , certSet);
                // Each signer gets the decrypted content plus the key, the IV (possibly the fixed
                // fallback) and the cipher name; the first exception returns false.
                signer.verify( content , key,iv, tempencAlgo);
			} catch(Exception e) {
				errorMsg = e.getMessage();
	            stackTraceMsg = Debug.logException(e);
				return false;
			}
    	}

      	// Unlike the signedData branch, recvData is set only after every signer has passed.
      	recvData = content;

    	return true;
     	}
    	return true;
	}
}
