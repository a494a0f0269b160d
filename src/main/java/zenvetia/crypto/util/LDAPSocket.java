package zenvetia.crypto.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

/**
 * LDAP 연결용 소켓 팩토리
 * <p>
 * Connects with a 30 s timeout. No read timeout is set, because the SDK's reader thread blocks on
 * the socket.
 */
public class LDAPSocket implements LDAPSocketFactory {

	public LDAPSocket() {

	}

	public Socket makeSocket(String host, int port) throws LDAPException {
		Socket soc = new Socket();
		try {
			soc.connect(new InetSocketAddress(host, port), 30000);
		} catch (IOException e) {
			try {
				soc.close();
			} catch (IOException e2) {
			}
			throw new LDAPException(host + ":" + port + " 접속 실패 : " + e.getMessage(), LDAPException.CONNECT_ERROR);
		}
		return soc;
	}
}
