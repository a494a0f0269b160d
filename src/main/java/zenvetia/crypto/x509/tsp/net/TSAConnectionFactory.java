package zenvetia.crypto.x509.tsp.net;

public class TSAConnectionFactory {

	private static String socketPrefix = "socket://";
	
	public static TSAConnection create(String ip, int port) {
		return new SocketTSAConnection(ip, port);
	}	
	
	public static TSAConnection create(String url, String id, String pw) {

		TSAConnection ret = null;
		
		if (url.startsWith(socketPrefix)) { 
			url = url.substring(url.indexOf(socketPrefix) + socketPrefix.length());			
		
			String[] urlTmp = url.split(":");
		
			ret = new SocketTSAConnection(urlTmp[0].replaceAll("/",""), Integer.parseInt(urlTmp[1].replaceAll("/","")));
			
		} else if (url.startsWith("http://")) {
			ret = new HttpTSAConnection(url, id, pw);
		} else { 
			ret = new HttpTSAConnection(url, id, pw);
		}		
		
		return ret;
	}
}
