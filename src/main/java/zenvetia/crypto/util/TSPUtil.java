package zenvetia.crypto.util;

import java.io.InputStream;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.x509.tsp.TimeStampReq;
import zenvetia.crypto.x509.tsp.TimeStampResp;
import zenvetia.crypto.x509.tsp.TimeStampToken;
import zenvetia.crypto.x509.tsp.net.HttpTSAConnection;
import zenvetia.crypto.x509.tsp.net.SocketTSAConnection;
import zenvetia.crypto.x509.tsp.net.TSAConnection;
import zenvetia.crypto.x509.tsp.net.TSAConnectionFactory;

/**
 * TSPUtil Class
 */
public class TSPUtil{

	private String server = null;
	private int port;
	private String tsaURL = null;
	private String sId = null;
	private String sPasswd = null;
	private int timeout = 60000;
	private String hashalgo = "SHA1";
	private String rfc = "";

	private String errorMsg = null;
	private String errorCode = "Error";

	private TimeStampToken tst = null;
	byte[] timeStampToken = null;
	TimeStampResp timeStampResp;
	private byte[] digest;
	private byte[] resp;

    /**
     * The constructor that initializes a variable.
     * @param server  TSA Server IP
     * @param port    TSA Server Port
     * @param sId     TimeStampToken user ID
     * @param sPasswd TimeStampToken user Password
     */
	public TSPUtil(String server, int port, String sId, String sPasswd){
		this.server = server;
		this.port = port;
		this.sId = sId;
		this.sPasswd = sPasswd;
	}
	public TSPUtil(String tsaURL, String sId, String sPasswd){
		this.tsaURL = tsaURL;
		this.port = -1;
		this.sId = sId;
		this.sPasswd = sPasswd;
	}
    /**
     * The constructor that initializes a variable.
     * @param sTimeStampToken  base64 string value of a timestamp token
     */
	public TSPUtil(String sTimeStampToken){
		try {
			this.timeStampToken = Base64Util.decode(sTimeStampToken);

		} catch (Exception e) {
		}
	}
    /**
     * The constructor that initializes a variable.
     * @param timeStampToken  encoded to byte the timestamp token
     */
	public TSPUtil(byte[] timeStampToken) {
		this.timeStampToken = timeStampToken;
	}

    /**
     * Sets the timeout in milliseconds .
     * @param timeout - the Timeout time in milliseconds
     */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

    /**
     * Specifies hash algorithm that are used for creating a message imprints.
     * @param hashalgo - hash algorithm
     */
	public void setHashAlgorithms(String hashalgo) {
		this.hashalgo = hashalgo;
	}

    /**
     * Set the RFC type of timestamp server.
     * @param rfctype - "rfc3161" selects the RFC 3161 request
     */
	public void setRFCType(String rfctype) {
		this.rfc = rfctype;
	}

    /**
     * Validate timestamp token.
     * @return if the boolean value of true, on the validity of the timestamp token , false if it fails .
     */
	public boolean verifyTimeStampToken() {
		if (timeStampToken == null) {
			errorMsg = "잘못된 타임 스탬프 토큰 값 입니다.";
			errorCode = "Error_00198";
			return false;
		}
		try {
			tst = new TimeStampToken(timeStampToken);
		} catch (Asn1Exception asn1e) {
			errorMsg = "타임 스탬프 토큰 디코딩에 실패 했습니다.";
			errorCode = "Error_00199";
			return false;
		}
		boolean bIsValid = tst.verify();
		if (bIsValid) {
			return true;
		} else {
			errorMsg = tst.getErrorMsg();
			return false;
		}
	}

    /**
     * Request to issue a TimeStampToken.
     * @param s - Content data for creating timestamp tokens.
     * @return Issuance of a timestamp token is successful , if successful, return timeStampToken, and returns null if it fails .
     */
	public String getCallCertificate(String s) {
		String sIdPass = sId + "$" + sPasswd;
		byte[] b = s.getBytes();
		TimeStampReq tsr = null;

		try {
			if (rfc.toLowerCase().equals("rfc3161")) {
				tsr = new TimeStampReq(sIdPass, s, hashalgo);
				resp = getTSA3161Response(tsr);

			} else {
				MDUtil mu = new MDUtil();
				byte[] hashedBytes = mu.digest(b);
				tsr  = new TimeStampReq(hashedBytes, sIdPass);
				resp = getResponse(tsr);
			}

		} catch (Exception e) {
			errorMsg = "TSA 서버로 부터 응답을 받지 못했습니다.";
			errorCode = "Error_00200";
		}

		try {
			timeStampResp = new TimeStampResp(resp);

			// 0: granted, 1: grantedWithMods
			if (timeStampResp.getStatusCode() != 0 && timeStampResp.getStatusCode() != 1) {
				if (timeStampResp.getStatusCode() == 2) {
					this.errorMsg = "rejection";
					return null;

				} else if (timeStampResp.getStatusCode() == 3) {
					this.errorMsg = "waiting";
					return null;

				} else if (timeStampResp.getStatusCode() == 4) {
					this.errorMsg = "revocationWarning";
					return null;

				} else if (timeStampResp.getStatusCode() == 5) {
					this.errorMsg = "revocationNotification";
					return null;
				}
			}

			boolean verifyOK = timeStampResp.verify(tsr);
			if(!verifyOK){
				errorMsg="응답 메시지 검증을 실패 했습니다.";
				errorCode = "Error_00201";
				return null;
			}

			// Set to member values.
			tst = timeStampResp.getTimeStampToken();
			digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
			return timeStampResp.getTimeStampTokenString();

		} catch (Exception e) {
			this.errorMsg = e.toString();
			return null;
		}
	}

    /**
     * Request to issue a TimeStampToken.
     * @param is - Content input for creating timestamp tokens.
     * @return Issuance of a timestamp token is successful , if successful, return timeStampToken, and returns null if it fails .
     */
	public String getTimeStamp(InputStream is) {
		String sIdPass = sId + "$" + sPasswd;
		byte[] resp = null;
		TimeStampReq tsr = null;

		try {
			if (!rfc.toLowerCase().equals("rfc3161")) {
				MDUtil mu = new MDUtil();
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while((bytesRead=is.read(buffer))>0) {
				  mu.update(buffer, 0, bytesRead);
				}
				byte[] hashedBytes = mu.digest();
				is.close();
				tsr = new TimeStampReq(hashedBytes, sIdPass);
				resp = getResponse(tsr);
			} else {
				tsr = new TimeStampReq(sIdPass, is, hashalgo);
				resp = getTSA3161Response(tsr);
			}

		} catch (Exception e) {
			errorMsg = "TSA 서버로 부터 응답을 받지 못했습니다.";
			errorCode = "Error_00200";
		}

		return setTimeStampResp(resp, tsr);
	}
    /**
     * Request to issue a TimeStampToken.
     * @param s - Content data for creating timestamp tokens.
     * @return Issuance of a timestamp token is successful , if successful, return timeStampToken, and returns null if it fails .
     */
	public String getTimeStamp(String s) {
		String sIdPass = sId + "$" + sPasswd;
		byte[] b = s.getBytes();
		byte[] resp = null;
		TimeStampReq tsr = null;

		try {
			if (rfc.toLowerCase().equals("rfc3161")) {
				tsr = new TimeStampReq(sIdPass, s, hashalgo);
				resp = getTSA3161Response(tsr);

			} else {
				MDUtil mu = new MDUtil();
				byte[] hashedBytes = mu.digest(b);
				tsr  = new TimeStampReq(hashedBytes, sIdPass);
				resp = getResponse(tsr);
			}

		} catch (Exception e) {
			errorMsg = "TSA 서버로 부터 응답을 받지 못했습니다.";
			errorCode = "Error_00200";
		}

		return setTimeStampResp(resp, tsr);
	}

	private String setTimeStampResp(byte[] resp, TimeStampReq tsr) {
		try {
			timeStampResp = new TimeStampResp(resp);

			// 0: granted, 1: grantedWithMods
			if (timeStampResp.getStatusCode() != 0 && timeStampResp.getStatusCode() != 1) {
				if (timeStampResp.getStatusCode() == 2) {
					this.errorMsg = "rejection";
					return null;

				} else if (timeStampResp.getStatusCode() == 3) {
					this.errorMsg = "waiting";
					return null;

				} else if (timeStampResp.getStatusCode() == 4) {
					this.errorMsg = "revocationWarning";
					return null;

				} else if (timeStampResp.getStatusCode() == 5) {
					this.errorMsg = "revocationNotification";
					return null;
				}
			}

			boolean verifyOK = timeStampResp.verify(tsr);
			if(!verifyOK){
				errorMsg="응답 메시지 검증을 실패 했습니다.";
				errorCode = "Error_00201";
				return null;
			}

			// Set to member values.
			tst = timeStampResp.getTimeStampToken();
			return timeStampResp.getTimeStampTokenString();

		} catch (Exception e) {
			this.errorMsg = e.toString();
			return null;
		}
	}

    /**
     * Returns the signed time of the timestamp token.
     * @return Generalized string type of time.
     */
	public String getGTimeWithz(){
		return tst.getGeneralizedTimeString();
	}
    /**
     * Returns the signed time of the timestamp token.
     * @return Generalized string type of time without the trailing zone designator.
     */
	public String getGTime(){
		return tst.getGeneralizedTimeString().substring(0, 14);
	}

    /**
     * Returns the signed time of the timestamp token.
     * @return Local string type of time.
     */
	public String getLTime(){
		return tst.getLocalTimeString();
	}
    /**
     * Returns the signed time of the timestamp token.
     * @return String type of time.
     */
	public String getTime(){
		return tst.getTimeString();
	}

    /**
     * Returns the message digest value of timestamp tokens.
     * @return Byte type messageDigest value
     */
	public byte[] getMessageDigest(){
		if (tst != null) {
			this.digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
		}
		return digest;
	}
    /**
     * Returns the message digest value of timestamp tokens.
     * @return Base64 string type messageDigest value
     */
	public String getBase64MessageDigest(){
		if (tst != null) {
			this.digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
		}
		if (digest != null) {
			return Base64Util.encode(digest);
		}
		return null;
	}
    /**
     * Returns the message digest value of timestamp tokens.
     * @return hex string type messageDigest value
     */
	public String getHexMessageDigest(){
		if (tst != null) {
			this.digest = tst.getSignedData().getSignedAttrsMessageDigestValue();
		}
		if (digest != null) {
			return KicaUtil.toHexString(digest).toUpperCase();
		}
		return null;
	}

    /**
     * Returns the serial number of the timestamp token.
     * @return serial number value
     */
	public int getSerialNumber(){
		return tst.getSerialNumber();
	}
	/**
	 * 타임스탬프 토큰의 TSTInfo에 대한 해쉬(hash) 값을 반환한다.
	 * @return TSTInfo에 대한 해쉬(hash) 값
	 */
	public byte[] getTSTInfoHashedBytes(){
		return tst.getTSTInfo().getHashedBytes();
	}

	protected byte[] getTSA3161Response(TimeStampReq tsr) throws Exception {
		byte[] tsrBytes = tsr.encode();
		byte[] respBytes = null;

		if (this.port == -1) {
			TSAConnection httpTsaconn = null;
			try {
				httpTsaconn = TSAConnectionFactory.create(this.tsaURL, this.sId, this.sPasswd);
				httpTsaconn.connect();
				if (httpTsaconn instanceof HttpTSAConnection) {
					((HttpTSAConnection)httpTsaconn).setConnectionProperty();
				}
				httpTsaconn.setTimeout(timeout);
				httpTsaconn.send(tsrBytes);
				respBytes = httpTsaconn.receive();

			} catch (Exception tsae) {
				throw new Exception(tsae.getLocalizedMessage());

			} finally {
				if (httpTsaconn != null) {
					httpTsaconn.close();
				}
			}

		} else {
			SocketTSAConnection socketTsaconn = null;
			try {
				socketTsaconn = (SocketTSAConnection)TSAConnectionFactory.create(this.server, this.port);
				socketTsaconn.connect();
				socketTsaconn.setTimeout(timeout);
				socketTsaconn.send(tsrBytes);
				respBytes = socketTsaconn.receive();

			} catch (Exception tsae) {
				throw new Exception(tsae.getLocalizedMessage());

			} finally {
				if (socketTsaconn != null) {
					socketTsaconn.close();
				}
			}
		}

		return respBytes;
	}

	public byte[] getResponse(TimeStampReq tsr) throws Exception{
		byte[] tsrBytes = tsr.encode();
		byte msgType = 0;
		// Probe the server with a connect timeout before sending the request
        java.net.Socket tempsoc = null;
		try{
			tempsoc = new java.net.Socket();
			tempsoc.connect(
	                new java.net.InetSocketAddress(this.server, this.port),
	                this.timeout);
		} catch(Exception e){
			throw new Exception(e.getMessage());

		} finally {
			if (tempsoc != null) {
				tempsoc.close();
			}
		}

		java.net.Socket soc = null;
		java.io.DataOutputStream dos = null;
		java.io.DataInputStream dis = null;

		try {
			soc = new java.net.Socket(this.server, this.port);
			soc.setTcpNoDelay(true);
			soc.setSoTimeout(this.timeout);
			dos = new java.io.DataOutputStream(new java.io.BufferedOutputStream(soc.getOutputStream()));

			// Length prefix counts the message type byte plus the request
			dos.writeInt(tsrBytes.length + 1);
			dos.write(msgType);
			dos.write(tsrBytes, 0, tsrBytes.length);
			dos.flush();


			dis = new java.io.DataInputStream(new java.io.BufferedInputStream(soc.getInputStream()));
			int len = dis.readInt();
			if (len > 0) {
				dis.readByte();
				int remaining = len - 1;
				java.io.ByteArrayOutputStream respOut = new java.io.ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				while (remaining > 0) {
					int n = dis.read(chunk, 0, Math.min(chunk.length, remaining));
					if (n < 0) {
						throw new java.io.EOFException();
					}
					respOut.write(chunk, 0, n);
					remaining -= n;
				}
				return respOut.toByteArray();
			} else {
				throw new Exception("Failed to receive data");
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		} finally {
			if (soc != null) {
				try{soc.close();}catch(Exception logic){}
			}
			if (dis != null) {
				try{dis.close();}catch(Exception logic){}
			}
			if (dos != null) {
				try{dos.close();}catch(Exception logic){}
			}
		}
	}

	/**
	 * 에러가 발생한 경우 에러의 내용을 반환한다.
	 * @param lang - "1": Korean, "2": English
	 * @return the error message
	 */
	public String getErrorMsg(String lang) {
		CommonLog cl = new CommonLog();

		if (lang.equals("1")) {
			return errorMsg;
		} else if(lang.equals("2")) {
			errorMsg = cl.convertLogLang(errorCode, lang);
			return errorMsg;
		}
		return "1: Korean, 2: English Error Message return. language mode check.";
	}

	/**
	 * 에러가 발생한 경우 에러의 내용을 반환한다.
	 * @return the error message
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

}
