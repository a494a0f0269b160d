/*
 * Builds and checks certificate chains. Starting from one certificate, it repeatedly looks up the
 * issuer's certificate: first in a static in-memory map keyed by a hex digest of the issuer DN,
 * then in a .der file under a ZenveTia directory, and otherwise by HTTP download or LDAP lookup
 * based on the CRL distribution point. It stops when the newest certificate's issuer DN equals its
 * subject DN, then checks each adjacent pair by authority key identifier, serial and name. Name
 * comparison walks RDNs in order. A second group of methods prunes and extends ValidPolicyTree
 * levels against a user policy set. Failures are reported through the errorMsg and errorCode
 * fields, which callers read after a false or null result.
 */
package zenvetia.crypto.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BMPString;
import zenvetia.crypto.asn1.IA5String;
import zenvetia.crypto.asn1.PrintableString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.asn1.T61String;
import zenvetia.crypto.asn1.UTF8String;
import zenvetia.crypto.x509.AttributeTypeAndValue;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.GeneralNames;
import zenvetia.crypto.x509.RDN;
import zenvetia.crypto.x509.SGX500Name;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.crypto.x509.valid.ValidPolicyTree;

public class CertValidUtil
{
	/**
	 * Holds the message of the most recent failure. It starts empty and is never cleared on
	 * success, so read it only after a call has returned false or null.
	 */
	private String errorMsg = "";
	/**
	 * Not every failure path sets this. After a failure it may still hold "Error" or a code left
	 * by an earlier call.
	 */
	private String errorCode = "Error";
	/**
	 * Shared by every instance. Maps the hex digest of an issuer DN to the DER bytes of that
	 * issuer's certificate. It is filled from disk by checkCertHashMap and after network fetches
	 * by getIssuerCertUtil; nothing here removes entries.
	 */
	public static HashMap certMap = new HashMap();

	/**
	 * Returns the path with cu at index 0 and each later entry the issuer of the one before,
	 * ending with a self-issued certificate. Returns null on failure. Lookups run on a separate
	 * instance, cvu, so its message is copied into this one.
	 */
	public ArrayList makeCertPath(CertUtil cu, String fileSavePath,
			String specifiedIP, int localport)
	{
		CertValidUtil cvu = new CertValidUtil();
		ArrayList arrayList = new ArrayList();
		arrayList.add(cu);
		CertUtil tempCertUtil = null;

		// Being a do-while, even a self-issued cu gets one issuer lookup, so a successful path has
		// at least two entries.
		do
		{
			tempCertUtil = cvu.getIssuerCertUtil((CertUtil) arrayList
					.get(arrayList.size() - 1), fileSavePath, specifiedIP,
					localport);
			if (tempCertUtil == null)
			{
				this.errorMsg = ((CertUtil) arrayList.get(arrayList.size() - 1))
						.getSubjectDN() + " 인증서의 " + cvu.getErrorMsg();
				this.errorCode = "Error_0006";
				return null;
			}

			arrayList.add(tempCertUtil);
		} while (!tempCertUtil.getIssuerDN().equals(tempCertUtil.getSubjectDN()));

		// The pairwise checks run only once the whole path has been collected.
		if (!cvu.checkChainCert(arrayList))
		{
			this.errorMsg = cvu.getErrorMsg();
			return null;
		}

		return arrayList;
	}

	/**
	 * Treats entry i+1 as the issuer of entry i. For each pair it runs, in order: AKI key id
	 * against issuer SKI, AKI issuer name, AKI serial, and then the DN link. The first failing
	 * check sets the message and code and returns false. A list of zero or one entries returns
	 * true because the loop never runs.
	 */
	public boolean checkChainCert(ArrayList arrayList)
	{
		CertUtil subjectCert = null;
		CertUtil issuerCert = null;

		for (int i = 0; i < arrayList.size() - 1; i++)
		{
			subjectCert = (CertUtil) arrayList.get(i);
			issuerCert = (CertUtil) arrayList.get(i + 1);

			AuthorityKeyIdentifier aki = subjectCert
					.getAuthorityKeyIdentifierObject();

			GeneralNames gns = aki.getIssuer();
			BigInteger serialNumber = aki.getIssuerSerialNumber();
			byte[] akiKeyID = aki.getKeyID();
			byte[] skiBytes = issuerCert.getSubjectKeyIdentifier();
			SGX500Name issuerCertIssuerX500Name = issuerCert.getIssuer();

			// Arrays.equals treats two null arrays as equal, so a pair with neither an AKI key id
			// nor an SKI passes this check.
			if (!Arrays.equals(akiKeyID, skiBytes))
			{
				this.errorMsg = subjectCert.getSubjectDN() + "과"
						+ issuerCert.getSubjectDN()
						+ "의 AKI 키정보가 일치하지 않습니다.";
				this.errorCode = "Error_00234";
				return false;
			}

			// The AKI issuer name identifies the issuer certificate's own issuer, so it is
			// compared with issuerCert.getIssuer(), not its subject. The check is skipped when
			// either side is absent.
			if ((gns != null) && (issuerCertIssuerX500Name != null))
			{
				if (!isSameName(gns, issuerCertIssuerX500Name))
				{
					this.errorMsg = subjectCert.getSubjectDN() + "과"
							+ issuerCert.getSubjectDN()
							+ "의 AKI Subject와 Issuer가 일치하지 않습니다.";
					this.errorCode = "Error_00235";
					return false;
				}
			}

			BigInteger issuerCertSerialNumber = issuerCert
					.getSerialNumberBigInteger();
			// The serial is compared only when both the AKI serial and the issuer's serial are
			// present.
			if ((issuerCertSerialNumber != null) && (serialNumber != null)
					&& (!serialNumber.equals(issuerCertSerialNumber)))
			{
				this.errorMsg = subjectCert.getSubjectDN() + "과"
						+ issuerCert.getSubjectDN()
						+ "의 AKI Subject와 Issuer 일련번호가 일치하지 않습니다.";
				this.errorCode = "Error_00236";
				return false;
			}

			// Passes if either the DN string test or the RDN-by-RDN comparison accepts. The check
			// fails only when both reject.
			if (!issuerCert.isSubjectDN(subjectCert.getIssuerDN())
					&& !isSameName(issuerCert.getSubject(), subjectCert
							.getIssuer()))
			{
				this.errorMsg = subjectCert.getSubjectDN() + "의 발급자 명과"
						+ issuerCert.getSubjectDN() + "의 소유자 명이 일치하지 않습니다.";

				this.errorCode = "Error_00246";
				return false;
			}
		}

		return true;
	}

	/**
	 * Takes the first component of gns as a Sequence of SetOf entries and turns each into an RDN.
	 * It then requires the same RDN count as x500Name and compares the first attribute value of
	 * each RDN position by position. Attribute types are not compared, and further attributes of a
	 * multi-valued RDN are ignored.
	 */
	public boolean isSameName(GeneralNames gns, SGX500Name x500Name)
	{
		Sequence seq = null;
		Vector gnsVector;
		Vector gnsRDNVector;
		Vector x500Vector;
		AttributeTypeAndValue attributeAndValue1;
		AttributeTypeAndValue attributeAndValue2;

		try
		{
			// An absent first component, or one that is not a Sequence, yields false here instead
			// of an exception.
			seq = (Sequence) gns.getComponents().elementAt(0);
		} catch (Exception e)
		{
			return false;
		}
		gnsVector = seq.getComponents();

		gnsRDNVector = new Vector();
		int i = 0;
		while (i < gnsVector.size())
		{
			try
			{
				gnsRDNVector.add(new RDN((SetOf) gnsVector.elementAt(i)));
			} catch (Asn1Exception asn1e)
			{
				return false;
			}
			i++;
		}

		x500Vector = x500Name.getRDNs();

		if (gnsRDNVector.size() != x500Vector.size())
		{
			return false;
		}

		for (int index = 0; index < x500Vector.size(); index++)
		{
			attributeAndValue1 = (AttributeTypeAndValue) ((RDN) gnsRDNVector
					.elementAt(index)).getRDNComponents().elementAt(0);
			attributeAndValue2 = (AttributeTypeAndValue) ((RDN) x500Vector
					.elementAt(index)).getRDNComponents().elementAt(0);

			Object asnObj1 = attributeAndValue1.getValueObject();
			Object asnObj2 = attributeAndValue2.getValueObject();

			// PrintableString values are compared loosely by bComparePrintableStringValue; T61,
			// BMP, IA5 and UTF8 values are compared byte for byte. A type mismatch is false. For
			// example, the same text as a UTF8String and as a PrintableString does not match. If
			// asnObj1 is of any other type, that position is not checked and passes.
			if (asnObj1 instanceof PrintableString)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof PrintableString))
				{
					return false;
				}

				bSameValue = bComparePrintableStringValue(
						(PrintableString) asnObj1, (PrintableString) asnObj2);

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof T61String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof T61String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((T61String) asnObj1)
						.getBytes(), ((T61String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof BMPString)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof BMPString))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((BMPString) asnObj1)
						.getBytes(), ((BMPString) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof IA5String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof IA5String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((IA5String) asnObj1)
						.getBytes(), ((IA5String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof UTF8String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof UTF8String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((UTF8String) asnObj1)
						.getBytes(), ((UTF8String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Same comparison as the GeneralNames/SGX500Name overload, but both sides come from
	 * GeneralNames. Here the elementAt(0) and Sequence casts are not guarded, so an empty gns or
	 * gns2 throws instead of returning false.
	 */
	public boolean isSameName(GeneralNames gns, GeneralNames gns2)
	{
		Vector gnsVector;
		Vector gnsRDNVector;
		Vector gnsVector2;
		Vector gnsRDNVector2;
		AttributeTypeAndValue attributeAndValue1;
		AttributeTypeAndValue attributeAndValue2;

		Sequence seq = (Sequence) gns.getComponents().elementAt(0);
		gnsVector = seq.getComponents();

		gnsRDNVector = new Vector();
		int i = 0;
		while (i < gnsVector.size())
		{
			try
			{
				gnsRDNVector.add(new RDN((SetOf) gnsVector.elementAt(i)));
			} catch (Asn1Exception asn1e)
			{
				return false;
			}
			i++;
		}

		Sequence seq2 = (Sequence) gns2.getComponents().elementAt(0);
		gnsVector2 = seq2.getComponents();

		gnsRDNVector2 = new Vector();
		int idx2 = 0;
		while (idx2 < gnsVector2.size())
		{
			try
			{
				gnsRDNVector2.add(new RDN((SetOf) gnsVector2.elementAt(idx2)));
			} catch (Asn1Exception asn1e)
			{
				return false;
			}
			idx2++;
		}

		// RDN counts must match before any values are compared.
		if (gnsRDNVector.size() != gnsRDNVector2.size())
		{
			return false;
		}

		for (int index = 0; index < gnsRDNVector.size(); index++)
		{
			attributeAndValue1 = (AttributeTypeAndValue) ((RDN) gnsRDNVector
					.elementAt(index)).getRDNComponents().elementAt(0);
			attributeAndValue2 = (AttributeTypeAndValue) ((RDN) gnsRDNVector2
					.elementAt(index)).getRDNComponents().elementAt(0);

			Object asnObj1 = attributeAndValue1.getValueObject();
			Object asnObj2 = attributeAndValue2.getValueObject();

			if (asnObj1 instanceof PrintableString)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof PrintableString))
				{
					return false;
				}

				bSameValue = bComparePrintableStringValue(
						(PrintableString) asnObj1, (PrintableString) asnObj2);

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof T61String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof T61String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((T61String) asnObj1)
						.getBytes(), ((T61String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof BMPString)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof BMPString))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((BMPString) asnObj1)
						.getBytes(), ((BMPString) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof IA5String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof IA5String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((IA5String) asnObj1)
						.getBytes(), ((IA5String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof UTF8String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof UTF8String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((UTF8String) asnObj1)
						.getBytes(), ((UTF8String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Compares two parsed names RDN by RDN with the same per-type rules as the other overloads.
	 * There is no parsing step, and two names with no RDNs are equal.
	 */
	public boolean isSameName(SGX500Name xname1, SGX500Name xname2)
	{
		Vector vRDNVector1 = xname1.getRDNs();
		Vector vRDNVector2 = xname2.getRDNs();

		if (vRDNVector1.size() != vRDNVector2.size())
		{
			return false;
		}

		for (int i = 0; i < vRDNVector1.size(); i++)
		{
			AttributeTypeAndValue attributeAndValue1 = (AttributeTypeAndValue) ((RDN) vRDNVector1
					.elementAt(i)).getRDNComponents().elementAt(0);
			AttributeTypeAndValue attributeAndValue2 = (AttributeTypeAndValue) ((RDN) vRDNVector2
					.elementAt(i)).getRDNComponents().elementAt(0);

			Object asnObj1 = attributeAndValue1.getValueObject();
			Object asnObj2 = attributeAndValue2.getValueObject();

			if (asnObj1 instanceof PrintableString)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof PrintableString))
				{
					return false;
				}

				bSameValue = bComparePrintableStringValue(
						(PrintableString) asnObj1, (PrintableString) asnObj2);

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof T61String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof T61String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((T61String) asnObj1)
						.getBytes(), ((T61String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof BMPString)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof BMPString))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((BMPString) asnObj1)
						.getBytes(), ((BMPString) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof IA5String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof IA5String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((IA5String) asnObj1)
						.getBytes(), ((IA5String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			} else if (asnObj1 instanceof UTF8String)
			{
				boolean bSameValue;
				if (!(asnObj2 instanceof UTF8String))
				{
					return false;
				}

				bSameValue = KicaUtil.equalsBinData(((UTF8String) asnObj1)
						.getBytes(), ((UTF8String) asnObj2).getBytes());

				if (!bSameValue)
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Normalises both values by trimming, collapsing each run of spaces to one space, and
	 * upper-casing, then compares them. For example, "  Seoul   Office " and "SEOUL OFFICE" both
	 * become "SEOUL OFFICE" and match. Only the space character is collapsed; tabs are kept.
	 */
	public boolean bComparePrintableStringValue(PrintableString ps1,
			PrintableString ps2)
	{
		String value1 = ps1.getName();
		String value2 = ps2.getName();

		value1 = value1.trim();
		value2 = value2.trim();

		StringBuffer sb;
		String prevString = "";
		sb = new StringBuffer();
		for (int j = 0; j < value1.length(); j++)
		{
			String temp = String.valueOf(value1.charAt(j));
			// A character is skipped only when it and the last kept character are both spaces.
			if (!(prevString.equals(" ") && temp.equals(" ")))
			{
				sb.append(temp);
				prevString = temp;
			}
		}
		value1 = sb.toString();

		prevString = "";
		sb = new StringBuffer();
		for (int j = 0; j < value2.length(); j++)
		{
			String temp = String.valueOf(value2.charAt(j));
			if (!(prevString.equals(" ") && temp.equals(" ")))
			{
				sb.append(temp);
				prevString = temp;
			}
		}
		value2 = sb.toString();

		if (value1.toUpperCase().equals(value2.toUpperCase()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Literal, non-regex replacement of every occurrence of s by r, scanning left to right. For
	 * example, replaceAll("cn=CA 1", " ", "%20") gives "cn=CA%201".
	 */
	static String replaceAll(String dest, String s, String r)
	{
		StringBuffer buffer = new StringBuffer();
		int idx = -1;
		while ((idx = dest.indexOf(s)) != -1)
		{
			buffer.append(dest.substring(0, idx));
			buffer.append(r);
			dest = dest.substring(idx + s.length());
		}
		buffer.append(dest);
		return buffer.toString();
	}

	/**
	 * The cache key is the hex form of the MDUtil digest of the issuer DN bytes. A
	 * FileNotFoundException from the cache lookup, or an expired cached certificate, sends control
	 * to the fetch branch. If checkCertHashMap returns null without throwing, the method returns
	 * null without fetching.
	 */
	public CertUtil getIssuerCertUtil(CertUtil certUtil, String fileSavePath,
			String specifiedIP, int localport)
	{
		// With a null fileSavePath the directory is relative to the working directory. mkdir
		// creates only the last directory level.
		String certDirName = "ZenveTia" + File.separator;
		if (fileSavePath != null)
			certDirName = fileSavePath + File.separator + certDirName;
		File f = new File(certDirName);
		if (!f.exists())
			f.mkdir();

		LDAPUtil caLdap = null;
		CertUtil cu = null;

		try
		{
			boolean correctFile = true;
			MDUtil mdutil = new MDUtil();
			mdutil.update(certUtil.getIssuerDN().getBytes());
			String filename = KicaUtil.toHexString(mdutil.digest());
			mdutil.reset();

			// A key longer than 250 characters skips the cache and goes straight to the fetch
			// branch.
			if (filename.length() > 250)
			{
				throw new FileNotFoundException();
			}

			try
			{
				cu = checkCertHashMap(certUtil, filename, certDirName);
			} catch (FileNotFoundException e)
			{
				correctFile = false;
			}

			if (!correctFile)
				throw new FileNotFoundException();
			// An expired cached certificate is treated as a miss. The fetch then overwrites both
			// its map entry and its file.
			if (cu != null)
			{
				if (!cu.checkValidity())
					throw new FileNotFoundException();
			}
		} catch (FileNotFoundException fnfe)
		{
			try
			{
				byte[] caCertBytes = null;
				if (certUtil.getCrlDP().indexOf("http://") > -1)
				{
					String crlDp = certUtil.getCrlDP();
					crlDp = crlDp.substring(0, crlDp.lastIndexOf("/") + 1);
					String tempDN = replaceAll(certUtil.getIssuerDN(), " ",
							"%20");
					crlDp = crlDp + tempDN + ".der";
					caCertBytes = getBytesFromWeb(crlDp.trim());
				} else
				{
					// A localport of -1 means no port was given. Any other port selects the
					// three-argument constructor, even when specifiedIP is null.
					if ((specifiedIP == null) && (localport == -1))
					{
						caLdap = new LDAPUtil(certUtil.getCrlDP());
					} else if ((specifiedIP != null) && (localport == -1))
					{
						caLdap = new LDAPUtil(certUtil.getCrlDP(), specifiedIP);
					} else
						caLdap = new LDAPUtil(certUtil.getCrlDP(), specifiedIP,
								localport);
				}

				// The issuer DN with runs of spaces collapsed is used as the LDAP lookup name. The
				// HTTP branch uses the DN without collapsing.
				String certName = certUtil.getIssuerDN();
				String prevString = "";
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < certName.length(); j++)
				{
					String temp = "";
					try
					{
						temp = String.valueOf(certName.charAt(j));
					} catch (ArrayIndexOutOfBoundsException arrayindex)
					{
						int k = j;
						temp = certName.substring(j, k + 1);
					}

					// 공백이 중복되면 하나 제거해줌
					if (!(prevString.equals(" ") && temp.equals(" ")))
					{
						sb.append(temp);
						prevString = temp;
					}
				} // end for문
				certName = sb.toString();

				if (caLdap == null && caCertBytes == null)
				{
					this.errorMsg = certUtil.getCrlDP()
							+ " 해당 서버에 접속할 수가 없습니다.";
					return null;
				}

				// The LDAP directory is queried only when the distribution point is not HTTP.
				if ((certUtil.getCrlDP().indexOf("http://") <= -1)
						&& (caLdap != null))
				{
					caCertBytes = caLdap.getCaCertFromDS(certName);
				}

				// The bytes are parsed before anything is stored, so a parse failure reaches the
				// catch with nothing cached. On success the entry goes into both certMap and
				// <dir><hex>.der, so the next lookup for the same issuer DN is served locally.
				cu = new CertUtil(caCertBytes);
				MDUtil mdutil = new MDUtil();
				mdutil.update(certUtil.getIssuerDN().getBytes());
				String filename = KicaUtil.toHexString(mdutil.digest());
				String filepath = certDirName + filename + ".der";
				certMap.put(filename, caCertBytes);
				FileUtil.writeBytesToFile(caCertBytes, filepath);
				return cu;
			} catch (Exception e)
			{
				e.printStackTrace();
				this.errorMsg = e.toString();
				return null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			this.errorMsg = e.toString();
			return null;
		} finally
		{
			if (caLdap != null)
			{
				try
				{
					caLdap.disconnect();
				} catch (Exception e)
				{
				}
				caLdap = null;
			}
		}
		return cu;
	}

	public boolean checkNameConstraints(CertUtil cu)
	{
		Extension ext = cu.getCertificateExtension("2.5.29.30");
		if (ext == null)
		{
			return true;
		}

		return true;
	}

	public void processPolicyMapping()
	{

	}

	/**
	 * Appends each child of vpt to al. When a child's policy is "any-policy", its own children are
	 * appended right after it. For example, children [P1, any-policy{P2, P3}] append P1,
	 * any-policy, P2, P3.
	 */
	public void makeValidPolicyNodeSet(ArrayList al, ValidPolicyTree vpt)
	{
		ArrayList firstArrayList = vpt.getSubTreeArrayList();
		for (int i = 0; i < firstArrayList.size(); i++)
		{
			ValidPolicyTree tempVPT = (ValidPolicyTree) firstArrayList.get(i);

			al.add(firstArrayList.get(i));

			if (tempVPT.getValidPoliey().equals("any-policy"))
			{
				ArrayList secondArrayList = tempVPT.getSubTreeArrayList();

				for (int j = 0; j < secondArrayList.size(); j++)
				{
					al.add(secondArrayList.get(j));
				}
			}
		}
	}

	/**
	 * Removes from al every node whose policy is neither in userInitialPolicySet nor "any-policy".
	 * For example, [A, any-policy, B] with set {B} becomes [any-policy, B].
	 */
	public void deleValidPolicyNodeSet(ArrayList al,
			String[] userInitialPolicySet)
	{
		Integer deleteValue = null;
		Vector vec = new Vector();
		for (int i = 0; i < al.size(); i++)
		{
			ValidPolicyTree temp = (ValidPolicyTree) al.get(i);

			if ((!Arrays.asList(userInitialPolicySet).contains(temp.getValidPoliey()))
					&& (!temp.getValidPoliey().equals("any-policy")))
			{
				deleteValue = Integer.valueOf(i);
				vec.add(deleteValue);
			}
		}

		// Indices are removed highest first so that each removal does not shift the positions
		// still waiting to be removed.
		for (int i = vec.size() - 1; i >= 0; i--)
		{
			al.remove(((Integer) vec.get(i)).intValue());
		}
	}

	/**
	 * For each "any-policy" child of vpt, adds a child for every user initial policy not already
	 * named in userPolicyNodeSet. Criticality and depth come from that child's first subtree node,
	 * which must exist or get(0) throws IndexOutOfBoundsException. With two "any-policy" children,
	 * a missing policy is added twice.
	 */
	public void arrangeValidPolicyTree(ValidPolicyTree vpt,
			String[] userInitialPolicySet, ArrayList userPolicyNodeSet)
	{
		ArrayList stringArrayList = changeUserPolicyNodeSetToStringArray(userPolicyNodeSet);
		ArrayList first = vpt.getSubTreeArrayList();

		Vector vec = new Vector();
		for (int i = 0; i < first.size(); i++)
		{
			ValidPolicyTree temp = (ValidPolicyTree) first.get(i);

			if (temp.getValidPoliey().equals("any-policy"))
			{
				for (int j = 0; j < userInitialPolicySet.length; j++)
				{
					if (!stringArrayList.contains(userInitialPolicySet[j]))
					{
						String[] exp =
						{ userInitialPolicySet[j] };
						ValidPolicyTree v = new ValidPolicyTree(
								userInitialPolicySet[j], "empty",
								getLastCritial(temp), exp, getDepth(temp));
						vec.add(v);
					}
				}
			}
		}

		// New nodes are appended only after the scan, so the loop over first never visits them.
		for (int i = 0; i < vec.size(); i++)
		{
			first.add(vec.get(i));
		}

		vpt.setSubTreeArrayList(first);
	}

	/**
	 * Gathers the policies of vpt's grandchildren and returns vpt as soon as one equals a user
	 * initial policy, otherwise null. Policies of the direct children are not consulted, and an
	 * empty policy set always gives null.
	 */
	public ValidPolicyTree checkValidTree(ValidPolicyTree vpt,
			String[] userInitialPolicySet)
	{
		ArrayList temp = new ArrayList();
		ArrayList first = vpt.getSubTreeArrayList();
		for (int i = 0; i < first.size(); i++)
		{
			ValidPolicyTree v = (ValidPolicyTree) first.get(i);
			for (int j = 0; j < v.getSubTreeArrayList().size(); j++)
			{
				temp.add(((ValidPolicyTree) v.getSubTreeArrayList().get(j))
						.getValidPoliey());
			}
		}

		for (int i = 0; i < temp.size(); i++)
		{
			for (int j = 0; j < userInitialPolicySet.length; j++)
			{
				if (userInitialPolicySet[j].equals(temp.get(i)))
				{
					return vpt;
				}
			}
		}

		return null;
	}

	/**
	 * Works in two passes. First it removes "any-policy" grandchildren. Then it removes every
	 * child left with no subtree, including children that had none to begin with. For example, a
	 * child whose only subtree node was "any-policy" disappears.
	 */
	public void deleteValidPolicyTree(ValidPolicyTree vpt)
	{
		ArrayList first = vpt.getSubTreeArrayList();
		for (int i = 0; i < first.size(); i++)
		{
			ArrayList second = ((ValidPolicyTree) first.get(i))
					.getSubTreeArrayList();
			Vector vec = new Vector();
			for (int j = 0; j < second.size(); j++)
			{
				ValidPolicyTree v = (ValidPolicyTree) second.get(j);
				if (v.getValidPoliey().equals("any-policy"))
				{
					vec.add(Integer.valueOf(j));
				}
			}

			for (int k = vec.size() - 1; k >= 0; k--)
			{
				second.remove(((Integer) vec.get(k)).intValue());
			}

			((ValidPolicyTree) first.get(i)).setSubTreeArrayList(second);
		}

		first = vpt.getSubTreeArrayList();
		Vector vec2 = new Vector();
		for (int i = 0; i < first.size(); i++)
		{
			ValidPolicyTree v = (ValidPolicyTree) first.get(i);
			if (v.getSubTreeArrayList().size() == 0)
			{
				vec2.add(Integer.valueOf(i));
			}
		}

		for (int i = vec2.size() - 1; i >= 0; i--)
		{
			first.remove(((Integer) vec2.get(i)).intValue());
		}

		vpt.setSubTreeArrayList(first);
	}

	/**
	 * Maps each node to its policy string, keeping order, for contains() checks.
	 */
	public ArrayList changeUserPolicyNodeSetToStringArray(
			ArrayList userPolicyNodeSet)
	{
		ArrayList al = new ArrayList();
		for (int i = 0; i < userPolicyNodeSet.size(); i++)
		{
			ValidPolicyTree temp = (ValidPolicyTree) userPolicyNodeSet.get(i);
			al.add(temp.getValidPoliey());
		}

		return al;
	}

	/**
	 * Reads the criticality of the first subtree node. An empty subtree throws
	 * IndexOutOfBoundsException.
	 */
	public boolean getLastCritial(ValidPolicyTree v)
	{
		ValidPolicyTree vpt = (ValidPolicyTree) v.getSubTreeArrayList().get(0);
		return vpt.getCriticalityIndicator();
	}

	public int getDepth(ValidPolicyTree v)
	{
		ValidPolicyTree vpt = (ValidPolicyTree) v.getSubTreeArrayList().get(0);
		return vpt.getDepth();
	}

	/**
	 * Compares a certificate's AKI with a CRL's AKI. The serials are checked only when both are
	 * present, the key ids are always checked (two nulls count as equal), and the names only when
	 * both are present. Only a key id mismatch sets errorMsg and errorCode; the other mismatches
	 * return false and leave them unchanged.
	 */
	public boolean compareAuthrorityKeyIdentifier(CertUtil cert, CRLUtil crl)
	{
		AuthorityKeyIdentifier aki = cert.getAuthorityKeyIdentifierObject();
		GeneralNames gns = aki.getIssuer();
		BigInteger serialNumber = aki.getIssuerSerialNumber();
		byte[] akiKeyID = aki.getKeyID();

		AuthorityKeyIdentifier aki2 = crl.getAuthorityKeyIdentifierObject();
		GeneralNames gns2 = aki2.getIssuer();
		BigInteger serialNumber2 = aki2.getIssuerSerialNumber();
		byte[] akiKeyID2 = aki2.getKeyID();

		if ((serialNumber != null) && (serialNumber2 != null)
				&& (!serialNumber.equals(serialNumber2)))
		{
			return false;
		}

		if (!Arrays.equals(akiKeyID, akiKeyID2))
		{
			this.errorMsg = cert.getSubjectDN()
					+ "인증서의 AKI필드와 CRL의 AKI필드의 KeyID가 일치하지 않습니다.";
			this.errorCode = "Error_0080";
			return false;
		}

		if ((gns != null) && (gns2 != null))
		{
			if (!isSameName(gns, gns2))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * "1" returns the stored message. "2" overwrites errorMsg with CommonLog's conversion of
	 * errorCode, so later calls to getErrorMsg() return the converted text. Any other value
	 * returns a fixed usage string, and a null langMode throws NullPointerException.
	 */
	public String getErrorMsg(String langMode)
	{
		CommonLog commonLog = new CommonLog();

		if (langMode.equals("1"))
		{
			return this.errorMsg;
		} else if (langMode.equals("2"))
		{
			this.errorMsg = commonLog.convertLogLang(this.errorCode, langMode);
			return this.errorMsg;
		}

		return "1: Korean, 2: English Error Message return. language mode check.";
	}

	public String getErrorMsg()
	{
		return this.errorMsg;
	}

	public String getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Checks certMap first, then the file <certDirName><certID>.der. Bytes read from the file are
	 * put into the map before they are parsed. Any exception during the read or parse becomes a
	 * FileNotFoundException, which makes the caller fetch over the network.
	 */
	public CertUtil checkCertHashMap(CertUtil certUtil, String certID,
			String certDirName) throws FileNotFoundException
	{
		byte[] certData = (byte[]) certMap.get(certID);
		CertUtil cu = null;
		byte[] certBytes = null;
		boolean correctFile = true;

		try
		{
			if (certData == null)
			{
				certBytes = FileUtil.readBytesFromFileName(certDirName
						+ certID + ".der");

				if (certBytes != null)
				{
					certMap.put(certID, certBytes);
					cu = new CertUtil(certBytes);
				}
			} else
			{
				cu = new CertUtil(certData);
			}

		} catch (Exception e)
		{
			correctFile = false;
		}

		if (!correctFile)
			throw new FileNotFoundException();
		return cu;
	}

	/**
	 * Reads the whole response in 512-byte chunks, parses it as a certificate and requires it to
	 * be within validity, then returns the raw bytes. An unknown host is reported with the URL.
	 * Every other failure, including the parse and validity exceptions thrown inside this try, is
	 * rewrapped by the general catch into one generic Exception.
	 */
	public byte[] getBytesFromWeb(String urlString) throws Exception
	{
		CertUtil ccu = null;
		URL url = null;
		URLConnection connection = null;
		BufferedInputStream buff = null;
		ByteArrayOutputStream bos = null;
		byte[] contentBytes = null;

		try
		{
			bos = new ByteArrayOutputStream();
			url = new URL(urlString);
			connection = url.openConnection();
			connection.setDoInput(true);
			connection.connect();

			buff = new BufferedInputStream(connection.getInputStream());
			byte[] buffer = new byte[512];
			int byteRead = 0;
			while ((byteRead = buff.read(buffer)) != -1)
			{
				bos.write(buffer, 0, byteRead);
			}

			contentBytes = bos.toByteArray();

			if (contentBytes == null)
				throw new Exception("다운로드에 실패하였습니다.");
			try
			{
				ccu = new CertUtil(contentBytes);
			} catch (Exception e)
			{
				throw new Exception("객체 생성에 실패하였습니다.");
			}
			if (!ccu.checkValidity())
				throw new Exception("유효기간이 만료되었습니다.");
			return contentBytes;
		} catch (UnknownHostException e)
		{
			throw new Exception("해당 URL의 호스트를 찾을수 없습니다.-> " + urlString);
		} catch (Exception e)
		{
			throw new Exception("알수없는 오류가 발생하였습니다.: " + e);
		} finally
		{
			try
			{
				if (buff != null)
					buff.close();
			} catch (Exception e2)
			{
				e2.printStackTrace();
			}
			try
			{
				if (bos != null)
					bos.close();
			} catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
	}
}
