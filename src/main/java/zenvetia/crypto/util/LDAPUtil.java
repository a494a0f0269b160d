package zenvetia.crypto.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPBind;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import zenvetia.core.crypto.x509.X500Name;

/**
 * LDAP Directory Service
 * <p>
 * LDAP 디렉토리 서비스 접근 및 해당 인증서, CRL, ARL 획득 <br>
 * <br>
 * <b>사용법</b><br>
 *
 * <pre>
 * 		LDAPUtil ldap = new LDAPUtil(crlDpUrl);
 * 		cert = ldap.getCertFromDS(dn); <= 결과값 인증서바이너리
 * 		crl = ldap.getCRLFromDS(dn); <= 결과값 CRL 바이너리
 * 		arl = ldap.getARLFromDS(dn); <= 결과값 ARL 바이너리
 * 		ldap.disconnect();
 * </pre>
 *
 * <b>일부 method 설명.</b><br>
 *
 * <pre>
 * 	getCrlDP () <= 생성자 생성성공시 crldp 엔트리.
 * 	getHost() <= 생성자 생성성공시 crldp 호스트 주소.
 * 	getPort() <= 생성자 생성성공시 crldp 포트번호.
 * </pre>
 */
public class LDAPUtil {
	
	
    ///////////////////////////////////////////////////////////////////////////////////////
	//
	//LDAP attribute names for user certificate
	static String ATTR_NAME_USERCERT[] = {
			"usercertificate;binary", "usercertificate"
	};
    
	
    ///////////////////////////////////////////////////////////////////////////////////////
	//
    //LDAP attribute names for ca certificate
    static String ATTR_NAME_CACERT[] = {
       		"cacertificate;binary", "cacertificate"
    };

    
    ////////////////////////////////////////////////////////////////////////////////////////

    protected LDAPConnection ldapConn;
    protected String host;
    protected int port = LDAPConnection.DEFAULT_PORT;
    /**
     * Entry DN taken from the URL path; the fetch methods use it whenever they are given a null
     * dn.
     */
    protected String dp;

    /**
     * KMCERT and SIGNCERT choose which key-usage flag the type-based validators test: index 2 for
     * KMCERT, index 0 for SIGNCERT.
     */
    protected static final int KMCERT = 1;
    protected static final int SIGNCERT = 2;

    private static String bindDN = "cn=manager,c=kr";
	private static String bindPasswd = "<BIND_PASSWORD>";

	/**
	 * Overwritten by each caught failure and never cleared on success, so it only describes the
	 * most recent error.
	 */
	protected String stackTraceMsg;

	public String getStackTraceMsg() {
		return stackTraceMsg;
	}

	protected  Debug debug = new Debug();

	public LDAPUtil() {

	}

	public LDAPUtil(String crlDP) throws LDAPException, Exception {

		boolean isLdap = crlDP.regionMatches( true, 0, "ldap://", 0, 7 );
		if( !isLdap ) throw new LDAPException("Be not LDAP Protocol.");

		boolean hasPort = true;

	    try {
	        host = crlDP.substring( crlDP.indexOf("://") + 3 , crlDP.lastIndexOf(":") );
	    } catch (StringIndexOutOfBoundsException sioobe) {
	        host = crlDP.substring( crlDP.indexOf("://") + 3 , crlDP.lastIndexOf("/") );
	        hasPort = false;
	    }

	     // The DN is the text after the last slash, cut before the last "?" if one follows, e.g.
	     // "cn=x?certificateRevocationList" gives "cn=x".
	     if( crlDP.substring( crlDP.lastIndexOf("/") + 1 ).lastIndexOf("?") > -1 ) {
	         dp   = crlDP.substring( crlDP.lastIndexOf("/") + 1 , crlDP.lastIndexOf("?") );
	     } else {
	         dp   = crlDP.substring( crlDP.lastIndexOf("/") + 1 );
	     }

		if( hasPort ) {
			// The port is the digits between the last colon and the last slash, e.g. ":389/" gives
			// 389. Non-numeric text throws NumberFormatException. Without a port the field keeps
			// LDAPConnection.DEFAULT_PORT.
			port = Integer.parseInt( crlDP.substring( crlDP.lastIndexOf(":") + 1 , crlDP.lastIndexOf("/") ) );
		}

		try {
			connect(host, port);
		} catch ( Exception e ) {
		    stackTraceMsg = Debug.logException(e);
			throw e;
		}

	}

	/**
	 * Connects to specifiedIP instead of the URL host. The port and DN still come from the URL.
	 */
	public LDAPUtil(String crlDP, String specifiedIP) throws LDAPException, Exception {

		boolean isLdap = crlDP.regionMatches( true, 0, "ldap://", 0, 7 );
		if( !isLdap ) throw new LDAPException("LDAP Protocol 이 아닙니다.");

		boolean hasPort = crlDP.lastIndexOf(":") > crlDP.indexOf("://");

	    try {
	        host = specifiedIP;
	    } catch (StringIndexOutOfBoundsException sioobe) {
	        host = specifiedIP;
	        hasPort = false;
	    }

	     if( crlDP.substring( crlDP.lastIndexOf("/") + 1 ).lastIndexOf("?") > -1 ) {
	         dp   = crlDP.substring( crlDP.lastIndexOf("/") + 1 , crlDP.lastIndexOf("?") );
	     } else {
	         dp   = crlDP.substring( crlDP.lastIndexOf("/") + 1 );
	     }

		if( hasPort ) {
			port = Integer.parseInt( crlDP.substring( crlDP.lastIndexOf(":") + 1 , crlDP.lastIndexOf("/") ) );
		}

		try {
			connect(host, port);
		} catch ( Exception e ) {
		    stackTraceMsg = Debug.logException(e);
			throw e;
		}

	}

	/**
	 * Only the DN comes from the URL. Host and port are taken from the arguments.
	 */
	public LDAPUtil(String crlDP, String specifiedIP, int port ) throws LDAPException, Exception {

		boolean isLdap = crlDP.regionMatches( true, 0, "ldap://", 0, 7 );
		if( !isLdap ) throw new LDAPException("LDAP Protocol 이 아닙니다.");

	    try {
	        host = specifiedIP;
	    } catch (StringIndexOutOfBoundsException sioobe) {
	        host = specifiedIP;
	    }

	     if( crlDP.substring( crlDP.lastIndexOf("/") + 1 ).lastIndexOf("?") > -1 ) {
	         dp   = crlDP.substring( crlDP.lastIndexOf("/") + 1 , crlDP.lastIndexOf("?") );
	     } else {
	         dp   = crlDP.substring( crlDP.lastIndexOf("/") + 1 );
	     }

	     this.port = port;

		try {
			connect(host, port);
		} catch ( Exception e ) {
		    stackTraceMsg = Debug.logException(e);
			throw e;
		}

	}

	/**
	 * Sets no DN, so dp stays null and callers must pass an explicit dn to the fetch methods.
	 */
	public LDAPUtil(String host, int port) throws Exception {
	    try {
            connect(host, port);
        } catch ( Exception e ) {
            stackTraceMsg = Debug.logException(e);
            throw e;
        }
	}

	/**
	 * Each call builds a new LDAPConnection and replaces ldapConn, and the prints and rethrows
	 * connection failures after recording them.
	 */
	public void connect(String host, int port) throws Exception {

		try {
            LDAPSocket soc = new LDAPSocket();
            ldapConn = new LDAPConnection(soc);
            ldapConn.connect( host, port);
            ldapConn.setConnectTimeout(30000);
        } catch (Exception _e) {
			System.out.println("[KICA] Exception: "+host+":"+port+" : "+_e.getMessage());
            stackTraceMsg = Debug.logException(_e);
            throw _e;
		}

	}

	/**
	 * Does nothing when no connection was made or it is already closed, so calling it twice is
	 * harmless.
	 */
	public void disconnect() throws Exception {
		if( ldapConn != null  && ldapConn.isConnected() ) {
		    try {
                ldapConn.disconnect();
            } catch (LDAPException e) { // LDAP failed to disconnect
            	stackTraceMsg = Debug.logException(e);
	            throw e;
            }
		}
	}

	public byte[] getCertFromDS(String dn) throws Exception {

	    return getCertFromDS(dn, true);

	}
	
	/**
	 * The validator parses each candidate as a certificate and accepts it only when its subject,
	 * compared as an X500Name, equals dn. Values that fail to parse are rejected, not thrown.
	 */
	public byte[] getCertFromDS(String dn, boolean checkDn) throws Exception {

	    final X500Name target = new X500Name(dn);

        return getCertFromDS( dn, ATTR_NAME_USERCERT, new Validator() {
            public boolean validate(byte[] data) {
                try {
                    CertUtil cu = new CertUtil(data);
                    if (!target.equals(new X500Name(cu.getSubjectDN()))) {
                        return false;
                    } else {
                        return true;
                    }
                    
                } catch ( Exception e ) {
                    return false;
                }
            }
        });

    }
    /**
     * Besides the subject match, SIGNCERT needs key-usage index 0 set and KMCERT needs index 2
     * set. Any other type value rejects every candidate. A missing or short key-usage array raises
     * an exception inside validate, which returns false.
     */
    public byte[] getCertFromDS(String dn, int type) throws Exception {

	    final X500Name target = new X500Name(dn);
		final int certType = type;
        
        return getCertFromDS( dn, ATTR_NAME_USERCERT, new Validator() {
            public boolean validate(byte[] data) {
                try {
                    CertUtil cu = new CertUtil(data);
                    if (!target.equals(new X500Name(cu.getSubjectDN()))) {
                        return false;
                    }
					
					boolean[] keyusage = cu.getKeyUsage();
					if (certType == SIGNCERT && keyusage[0] == true) { // distinguish sign/enc
						return true;
					} else if (certType == KMCERT && keyusage[2] == true) { 					
						return true;
					}
					return false;
                } catch ( Exception e ) {
                    return false;
                }
            }
        });

    }

    /**
     * Same subject check as for user certificates, but reads the cACertificate attributes.
     */
    public byte[] getCaCertFromDS(String dn) throws Exception {

        final X500Name target = new X500Name(dn);
        
        return getCertFromDS( dn, ATTR_NAME_CACERT, new Validator() {
            public boolean validate(byte[] data) {
                try {
                    CertUtil cu = new CertUtil(data);
                    if (!target.equals(new X500Name(cu.getSubjectDN()))) {
                        return false;
                    } else {
                        return true;
                    }

                } catch ( Exception e ) {
                    return false;
                }
            }
        });

    }

    /**
     * Returns true to accept a candidate value. getCertFromDS returns the first accepted one.
     */
    interface Validator {
        public boolean validate(byte[] data);
    }

    byte[] getCertFromDS(String dn, String[] attrs, Validator validator) throws Exception {
        return getCertFromDS(dn, "(objectclass=*)", attrs, validator);
    }

    /**
     * A null dn falls back to the URL's DN. With no validator the result is the first value of the
     * first present attribute, or null. Otherwise values are tested in attribute order, and
     * IllegalStateException is raised when none is accepted.
     */
    byte[] getCertFromDS(String dn, String filter, String[] attrs, Validator validator) throws Exception {

        if (dn == null) dn = dp;

        if (validator == null) {
            return getLDAPAttributeValue( dn, filter, attrs);
        } else {
            List chunks = getLDAPAttributeValues(dn, filter, attrs);
            for (int i = 0; i < chunks.size(); i++) {
                byte[] chunk = (byte[])chunks.get(i);
                if (validator != null) {
                    if (validator.validate(chunk)) {
                        return chunk;
                    }
                } else {
                    if (chunk.length > 4) {
                        return chunk;
                    }
                }
            }
    
            throw new IllegalStateException( 
                    "Matched certificate don't exist in ldap server. [dn= " + dn + "]" );
        }
    }

	public byte[] getCRLFromDS(String dn) throws Exception {

		return getCRLFromDS( dn, null );

	}

	/**
	 * The caller's attribute is tried before the binary and plain CRL names. A null attr becomes
	 * an empty placeholder name.
	 */
	public byte[] getCRLFromDS(String dn, String attr) throws Exception {

		if( dn == null ) dn = dp;
		String filter = "(objectclass=*)";
		String[] attributes = { attr != null ? attr : "",
			"certificateRevocationList;binary", "certificateRevocationList" };

		return getLDAPAttributeValue( dn, filter, attributes );

	}

	public byte[] getARLFromDS(String dn) throws Exception {

		if( dn == null ) dn = dp;
		String filter = "(objectclass=*)";
		String[] attributes = { "authorityrevocationlist;binary",
			"authorityrevocationlist" };

		return getLDAPAttributeValue( dn, filter, attributes );

	}

	/**
	 * Runs a subtree search from dn with a 30000 ms client limit and a 30 second server limit, and
	 * reads only the first entry returned.
	 */
	public byte[] getLDAPAttributeValue(String dn, String filter, String[] attrName)
			throws Exception {

		LDAPSearchResults res = null;
		LDAPSearchConstraints cons = null;
		LDAPEntry findEntry = null;

		try {

			LDAPBind ldapBind = null;
			cons = new LDAPSearchConstraints(30000, 30, 0, 0, false, 1, ldapBind, 5);
			res = ldapConn.search( dn, LDAPConnection.SCOPE_SUB, filter, null, false, cons );

			findEntry = res.next();

			LDAPAttribute anAttr;
			// Attribute names are tried in order, and only the first value of the first attribute
			// that has a value is returned. The method returns null when none match.
			for (int i=0; i<attrName.length; i++) {
				if (attrName.length >= 1 ) {
					anAttr = findEntry.getAttribute(attrName[i]);
					if( anAttr != null && anAttr.getByteValues() != null ) {
						Enumeration enumVals = anAttr.getByteValues();
						if (enumVals.hasMoreElements()) {
							 return (byte[])enumVals.nextElement();
					    }
					}
				}
			}

		} catch( LDAPException ldape ) {
		    stackTraceMsg = Debug.logException(ldape);
			throw ldape;
		}

		return null;
	}
	
	/**
	 * Collects every value of every listed attribute into one list, in attribute order, so
	 * ";binary" values come before plain ones.
	 */
	public List getLDAPAttributeValues(String dn, String filter, String[] attrName)
        throws Exception {

        LDAPSearchResults res = null;
        LDAPSearchConstraints cons = null;
        LDAPEntry findEntry = null;

        try {

            LDAPBind ldapBind = null;
            cons = new LDAPSearchConstraints(30000, 30, 0, 0, false, 1, ldapBind, 5);
            res = ldapConn.search( dn, LDAPConnection.SCOPE_SUB, filter, null, false, cons );

            findEntry = res.next();

            ArrayList results = new ArrayList();
            LDAPAttribute anAttr;
            for (int i=0; i<attrName.length; i++) {
                // Empty names, such as the placeholder built by getCRLFromDS, are skipped.
                if (attrName[i].length() >= 1 ) {
                    anAttr = findEntry.getAttribute(attrName[i]);
                    if( anAttr != null && anAttr.getByteValues() != null ) {
                        Enumeration enumVals = anAttr.getByteValues();
                        while (enumVals.hasMoreElements()) {
                            results.add((byte[])enumVals.nextElement());
                        }
                    }
                }
            }
            return results;

        } catch( LDAPException ldape ) {
            stackTraceMsg = Debug.logException(ldape);
            throw ldape;
        }

    }

	/**
	 * Works like getCertFromDS(dn, type), but the caller supplies the filter and a single
	 * attribute name.
	 */
	public byte[] getContentFromDS(String dn, String filter, String attrName, final int type)
		throws Exception {
			
		String[] attrNames = new String[1];
	    attrNames[0] = attrName;
		
	    final X500Name target = new X500Name(dn);
		final int certType = type;
        
        return getCertFromDS( dn, filter, attrNames, new Validator() {
            public boolean validate(byte[] data) {
                try {
                    CertUtil cu = new CertUtil(data);
                    if (!target.equals(new X500Name(cu.getSubjectDN()))) {
                        return false;
                    }
					
					boolean[] keyusage = cu.getKeyUsage();
					if (certType == SIGNCERT && keyusage[0] == true) { // distinguish sign/enc
						return true;
					} else if (certType == KMCERT && keyusage[2] == true) { 					
						return true;
					}
					return false;
                } catch ( Exception e ) {
                    return false;
                }
            }
        });
	}

	/**
	 * When type is true, a value is accepted only if its subject equals dn. When false, no
	 * validator is used, so the first value is returned unchecked, or null if none.
	 */
	public byte[] getContentFromDS(String dn, String filter, String attrName, boolean type)
		throws Exception {

		String[] attrNames = new String[1];
		attrNames[0] = attrName;
		
		final X500Name target = new X500Name(dn);

		if (type == true) {
					
	        return getCertFromDS( dn, filter, attrNames, new Validator() {
	            public boolean validate(byte[] data) {
	                try {
	                    CertUtil cu = new CertUtil(data);
	                    if (!target.equals(new X500Name(cu.getSubjectDN()))) {
	                        return false;
	                    } else {
						    return true;
						}
	                } catch ( Exception e ) {
	                    return false;
	                }
	            }
	        });
	    } else {
			return getCertFromDS(dn, filter, attrNames, null);
		}
	}
	
	/**
	 * Returns the first value of attrName with no certificate check, or null if the attribute is
	 * absent.
	 */
	public byte[] getContentFromDS(String dn, String filter, String attrName)
        throws Exception {

        String[] attrNames = new String[1];
        attrNames[0] = attrName;
        return getLDAPAttributeValue( dn, filter, attrNames );
        
    }

	/**
	 * Non-null only after one of the URL-parsing constructors has run.
	 */
	public String getCrlDP() {
		return dp;
	}

	public String getHost() {
	    return host;
	}

	public int getPort() {
	    return port;
	}
}
