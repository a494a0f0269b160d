package zenvetia.crypto.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * FileName : LargeFileEncryptUtil.java
 * 용도 : 대용량 파일 암복호화를 위한 유틸 클래스
 * 
 * 사용 방법 :
 * 
 * 암호화 호출
 * LargeFileEncryptUtil lfe = new LargeFileEncryptUtil();
 * boolean bEnc = lfe.encryptFile(orgFile, encFile, encKey);
 * if(!bEnc) {
 * //에러 처리                   
 * }
 * 
 * 복호화 호출 
 * LargeFileEncryptUtil lfe = new LargeFileEncryptUtil();
 * boolean bDec = lfe.decryptFile(encFilePath, decFilePath, decKey);
 * if(!bDec) {
 * //에러 처리
 * }
 * 
 *
 */
public class LargeFileEncryptUtil{
    /**
     * Plaintext goes to the cipher in 3072-byte reads, a multiple of the 16-byte SEED block.
     * Decryption reads one block more, 3072 + 16 = 3088.
     */
    private final int ENC_READ_LENGTH	= 3072;
    private final int DEC_READ_LENGTH	= 3088;
    
    /** 코드예외처리에 대한 에러 메시지를 저장한다. */
    public String errorMsg = "";
    /** 코드예외처리에 대한 에러 코드를 저장한다. */
    private String errorCode = "Error";
    
    public LargeFileEncryptUtil() {
        
    }

    /** Method main */
	public static void main(String[] args) throws Exception {
	    LargeFileEncryptUtil lfe = new LargeFileEncryptUtil();
	    lfe.doJob(lfe); 
	}
	
	/** Method doJob */
	public void doJob(LargeFileEncryptUtil lef) throws Exception {
	    String orgFilePath = "d:/test/encTest/test.dat";
	    String encFilePath = "d:/test/encTest/test_enc.dat";
	    String decFilePath = "d:/test/encTest/test_dec.dat";
	    String seedKey = "0123456789012345";
	    byte[] keyBytes = seedKey.getBytes();
	    
	    try {
	        lef.decryptFile(encFilePath, decFilePath, keyBytes);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	}
	
	/**
	 * Method encryptFile
	 *
	 * @param orgFile : 원본파일 전체경로
	 *        encFile : 암호화 후 파일 전체 경로
	 *        encKey : 암호화에 사용할 키 바이트 
	 *        encKey 길이는 CipherUtil.java SEED enc/dec 알고리즘에 
	 * 			해당하는 바이트 길이로 주어야 한다.
	 * @return boolean : 성공 여부
	 * 
	 */
	public boolean encryptFile(String orgFile, String encFile, byte[] encKey) {
	    // 원본 파일 읽어오기
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    
	    try {
		    try {
		        fis = new FileInputStream(orgFile);
		    } catch (FileNotFoundException fnfe) {
				errorMsg = "원문 파일을 찾을 수 없습니다.";
				errorCode = "Error_00120";
				return false;
		    }
		    
		    // Full reads pass the buffer directly. A short read is copied to an exact-length array
		    // so that bytes left over from the previous read are not encrypted.
		    byte[] readBuffer = new byte[ENC_READ_LENGTH];
		    
		    CipherUtil cu = new CipherUtil();
		    //초기화
		    boolean bInit = cu.encryptInitBySeed(encKey);
		    if(!bInit) {
		    	errorMsg = "암호화를 위한 초기화 작업에 실패했습니다.";
		    	errorCode = "Error_00121";
				return false;
		    }
		    
		    int readLength = 0;
		    //암호화 파일 파일스트림 얻기
		    try {
		        // Opening the stream truncates any existing encFile.
		        fos = new FileOutputStream(encFile);
		    } catch (FileNotFoundException fnfe) {
				errorMsg = "암호화된 데이터를 저장할 파일을 찾을 수 없습니다.";
				errorCode = "Error_00122";
				return false;
		    }
		    try {
			    while((readLength = fis.read(readBuffer)) > 0) {
			        if(readLength == ENC_READ_LENGTH) {
			            byte[] encBytes = cu.encryptUpdate(readBuffer);
			            fos.write(encBytes);
			           
			        } else {
			        	byte[] temp = new byte[readLength];
			        	System.arraycopy(readBuffer, 0, temp, 0, readLength);
			            byte[] encBytes = cu.encryptUpdate(temp);
			            fos.write(encBytes);
			        }
			    }
		    } catch(IOException ioe) {
				errorMsg = "파읽에 읽거나 쓰던중 에러가 발생했습니다.";
				errorCode = "Error_00123";
				return false;
		    }
			try {
			    // Closing here lets a close failure be reported as Error_00124. The second close
			    // in finally has no effect on a stream that is already closed.
			    if(fis != null) fis.close();
			    if(fos != null) fos.close();
			    cu = null;
			} catch(Exception e) {
				errorMsg = "파일스트림을 닫는데 실패했습니다.";
				errorCode = "Error_00124";
				return false;
			}

		} finally {
			// Runs on every return, including early false returns, so any stream opened before a
			// failure is released.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    
	    return true;
	}
	
	/**
	 * Method decryptFile
	 *
	 * @param encFile	: 암호화 데이터 포함 파일 전체 경로
	 *        decFile	: 복호화 후 저장파일 전체 경로
	 *        encKey	: 암호화 할시 사용한 키 바이트
	 * @return boolean	: 성공 여부
	 * 
	 */
	public boolean decryptFile(String encFile, String decFile, byte[] encKey) {
	    //원본 파일 읽어오기
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    
	    try {
		    try {
		        fis = new FileInputStream(encFile);
		    } catch (FileNotFoundException fnfe) {
				errorMsg = "암호화된 파일을 찾을 수 없습니다.";
				errorCode = "Error_00125";
				return false;
		    }
		    byte[] readBuffer = new byte[DEC_READ_LENGTH];
		    CipherUtil cu = new CipherUtil();
		    //복호화 초기화
		    cu.decryptInit(encKey);
	
		    int readLength = 0;
		    //복호화 작업을 위한 파일 스트림 획득
		    try {
				fos = new FileOutputStream(decFile);
		    } catch (FileNotFoundException fnfe) {
				errorMsg = "복호화된 데이터를 저장할 파일을 찾을 수 없습니다.";
				errorCode = "Error_00126";
				return false;
		    }
		    try {
				while((readLength = fis.read(readBuffer)) > 0) {
				    // Reads 3088 bytes at a time. As in encryption, a short read is copied to an
				    // exact-length array.
				    if(readLength == DEC_READ_LENGTH) {
				        byte[] decBytes = cu.decryptUpdate(readBuffer);
				        // Returns false with the cipher's message. errorCode is not updated, and
				        // output already written stays in decFile.
				        if(decBytes == null) {
				        	errorMsg = cu.getErrorMsg();
				            return false;
				        }
				        fos.write(decBytes);
				    } else {
				    	byte[] temp = new byte[readLength];
				    	System.arraycopy(readBuffer, 0, temp, 0, readLength);
				    	byte[] decBytes = cu.decryptUpdate(temp);
				    	if(decBytes == null) {
				    		errorMsg = cu.getErrorMsg();
				            return false;
				        }
				        fos.write(decBytes);
				    }
				}
		    } catch(IOException ioe) {
				errorMsg = "파읽에 일거나 쓰던중 에러가 발생했습니다.";
				errorCode = "Error_00127";
				return false;
		    }
	
			try {				
			    if(fis != null) fis.close();
			    if(fos != null) fos.close();
			    cu = null;
			} catch(Exception e) {
				errorMsg = "파일스트림을 닫는데 실패했습니다.";
				errorCode = "Error_00124";
				return false;
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return true;	    
	}
	
	/**
	 * Method checkOrgFileAndDecFile
	 *
	 * @param orgFilePath : 원본 파일 전체 경로
	 *        decFilePath : 복호화 결과 파일 경로
	 * @return boolean : true 같은 파일 / false : 다른 파일
	 * 
	 */
	public static boolean checkOrgFileAndDecFile(String orgFilePath, String decFilePath) throws Exception{
	    // Reads both files in 1024-byte blocks through MDUtil and compares the resulting digests.
	    // FileNotFoundException from either path is thrown to the caller.
	    FileInputStream fis = null;
	    FileInputStream fis2 = null;
    
	    try {
		    int bufferLength = 1024;
		
		    //원문 파일의 해시
		    fis = new FileInputStream(orgFilePath);
		    byte[] buffer = new byte[bufferLength];
		    int readLength = 0;
		    MDUtil mu = new MDUtil();
		    byte[] sha1OrgFileHash = null;
		
		    while((readLength = fis.read(buffer)) > 0) {
		        if(readLength == bufferLength) {
		            mu.update(buffer);  
		        } else {
		        	byte[] temp = new byte[readLength];
		        	System.arraycopy(buffer,0,temp,0,readLength);
		            sha1OrgFileHash = mu.digest(temp);
		        }
		    }
		    if (sha1OrgFileHash == null) sha1OrgFileHash = mu.digest();
		    fis.close();
		
		    //복호화 파일의 해시
		    int bufferLength2 = 1024;
		    fis2 = new FileInputStream(decFilePath);
		    byte[] buffer2 = new byte[bufferLength];
		    int readLength2 = 0;
		    byte[] sha1DecFileHash = null;
		
		    while((readLength2 = fis2.read(buffer2)) > 0) {
		        if(readLength2 == bufferLength2) {
		            mu.update(buffer2);  
		        } else {
		        	byte[] temp = new byte[readLength2];
		        	System.arraycopy(buffer2,0,temp,0,readLength2);
		            sha1DecFileHash = mu.digest(temp);
		        }
		    }
		    if (sha1DecFileHash == null) sha1DecFileHash = mu.digest();
		    fis.close();
		
		    if(Arrays.equals(sha1OrgFileHash, sha1DecFileHash) ) {
		        //같은 파일
		        return true;
		    } else {
		        // 다른 파일
		        return false;
		    }
		    
		    
	    } 
	    finally {		    	
		    if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis2 != null) {
				try {
					fis2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }		
	    
	}
    /**
     * Method getErrorMsg - Error Message 처리 함수
     *
     * @param String errornum<br>
     *        1: 코드 예외처리에서 생성된 한글 Error Message를 리턴.<br>
     *        2: 코드 예외처리에서 생성된 한글 Error Code를 수신해서 영어문으로<br>
     *           Error Message를 리턴하는 함수. 없는 코드 일경우 default msg 리턴<br>
     * 
     * @return String msg : 예외처리에 대한 메시지 
     * 
     */
	public String getErrorMsg(String langMode) {
		// "1" returns the stored message. "2" returns errorCode converted to English and keeps
		// errorMsg. Any other value returns a usage hint. A null langMode throws
		// NullPointerException.
		CommonLog commonLog = new CommonLog();

		if (langMode.equals("1")) {
			return errorMsg;
		}
		else if (langMode.equals("2")) {
			return commonLog.convertLogLang(errorCode, langMode);
		}
		else {            
			return "1: Korean, 2: English Error Message return. language mode check.";
		}       
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
}
