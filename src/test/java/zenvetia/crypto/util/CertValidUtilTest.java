package zenvetia.crypto.util;

import static org.junit.Assert.*;
import static zenvetia.Directory.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvetia.Directory;
import zenvetia.Pki;
import zenvetia.crypto.x509.valid.ValidPolicyTree;

public class CertValidUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void up() throws Exception
	{
		Directory.start();
	}

	static CertUtil cu(X509Certificate c) throws Exception
	{
		return new CertUtil(c.getEncoded());
	}

	static void assertChain(ArrayList path)
	{
		assertNotNull(path);
		assertEquals(3, path.size());
		String[] names = {USER, SUB, ROOT};
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], ((CertUtil) path.get(i)).getSubjectDN());
	}

	@Test
	public void makeCertPathOverLdapThenFromCache() throws Exception
	{
		CertValidUtil.certMap.clear();
		String dir = tmp.getRoot().getPath();
		assertChain(new CertValidUtil().makeCertPath(cu(sign), dir, "127.0.0.1", ldapPort));
		CertValidUtil.certMap.clear();
		assertChain(new CertValidUtil().makeCertPath(cu(sign), dir, "127.0.0.1", LDAPUtilTest.closedPort()));
	}

	@Test
	public void makeCertPathOverHttp() throws Exception
	{
		CertValidUtil.certMap.clear();
		assertChain(new CertValidUtil().makeCertPath(cu(km), tmp.getRoot().getPath(), null, -1));
	}

	@Test
	public void otherKeyOrMissingIssuer() throws Exception
	{
		String dir = tmp.getRoot().getPath();
		KeyPair other = Pki.rsa();
		X509Certificate otherSub = Pki.cert("C=KR,O=Test,CN=Test Sub CA", other, root, rootKeys.getPrivate(), 2, true, 6, null, null);
		X509Certificate u = Pki.cert("C=KR,O=Test,CN=Kim", other, otherSub, other.getPrivate(), 4, false, 128, subDp(), null);
		CertValidUtil cvu = new CertValidUtil();
		assertNull(cvu.makeCertPath(cu(u), dir, null, -1));
		assertTrue(cvu.getErrorMsg(), cvu.getErrorMsg().contains("AKI"));
		assertFalse(cvu.compareAuthrorityKeyIdentifier(cu(sign), new CRLUtil(Pki.crl(otherSub, other.getPrivate()).getEncoded())));
		assertEquals("Error_0080", cvu.getErrorCode());

		X509Certificate nobody = Pki.cert("C=KR,O=Test,CN=Nobody", other, null, other.getPrivate(), 5, true, 6, null, null);
		u = Pki.cert("C=KR,O=Test,CN=Lee", other, nobody, other.getPrivate(), 6, false, 128, subDp(), null);
		cvu = new CertValidUtil();
		assertNull(cvu.makeCertPath(cu(u), dir, null, -1));
		assertEquals("Error_0006", cvu.getErrorCode());
	}

	@Test
	public void chainNamesAndCrlKeyIds() throws Exception
	{
		CertValidUtil cvu = new CertValidUtil();
		assertTrue(cvu.checkChainCert(new ArrayList(Arrays.asList(cu(sign), cu(sub), cu(root)))));
		assertFalse(cvu.checkChainCert(new ArrayList(Arrays.asList(cu(sign), cu(root)))));
		assertEquals("Error_00234", cvu.getErrorCode());

		assertTrue(cvu.isSameName(cu(sign).getAuthorityKeyIdentifierObject().getIssuer(), cu(sub).getIssuer()));
		assertFalse(cvu.isSameName(cu(sign).getAuthorityKeyIdentifierObject().getIssuer(), cu(sub).getSubject()));
		assertTrue(cvu.isSameName(cu(sign).getSubject(), cu(km).getSubject()));

		assertTrue(cvu.compareAuthrorityKeyIdentifier(cu(sign), new CRLUtil(subCrl.getEncoded())));
		assertFalse(cvu.compareAuthrorityKeyIdentifier(cu(sign), new CRLUtil(rootArl.getEncoded())));
	}

	@Test
	public void validPolicyTree()
	{
		String other = "1.2.410.200004.5.2.1.1";
		ValidPolicyTree top = new ValidPolicyTree("any-policy", "empty", false, new String[] {"any-policy"}, 0);
		ValidPolicyTree any = new ValidPolicyTree("any-policy", "empty", false, new String[] {"any-policy"}, 1);
		any.getSubTreeArrayList().add(new ValidPolicyTree(POLICY, "empty", true, new String[] {POLICY}, 2));
		top.getSubTreeArrayList().add(any);

		CertValidUtil cvu = new CertValidUtil();
		ArrayList nodes = new ArrayList();
		cvu.makeValidPolicyNodeSet(nodes, top);
		assertEquals(Arrays.asList("any-policy", POLICY), cvu.changeUserPolicyNodeSetToStringArray(nodes));

		cvu.arrangeValidPolicyTree(top, new String[] {POLICY, other}, nodes);
		assertEquals(2, top.getSubTreeArrayList().size());
		ValidPolicyTree added = (ValidPolicyTree) top.getSubTreeArrayList().get(1);
		assertEquals(other, added.getValidPoliey());
		assertTrue(added.getCriticalityIndicator());
		assertEquals(2, added.getDepth());

		assertSame(top, cvu.checkValidTree(top, new String[] {POLICY}));
		assertNull(cvu.checkValidTree(top, new String[] {"1.2.3.4"}));

		// nodes neither any-policy nor in the (unsorted) user set go; the others stay in order
		nodes = new ArrayList(Arrays.asList(node("1.2.3.4"), any, node(POLICY), node(other), node("1.2.3.5")));
		cvu.deleValidPolicyNodeSet(nodes, new String[] {POLICY, other});
		assertEquals(Arrays.asList("any-policy", POLICY, other), cvu.changeUserPolicyNodeSetToStringArray(nodes));

		// any-policy children go, then the nodes left without children
		top.setSubTreeArrayList(new ArrayList(Arrays.asList(node(other, node("any-policy")),
				node(POLICY, node("1.2.3.4"), node("any-policy")), node("1.2.3.5", node("any-policy")))));
		cvu.deleteValidPolicyTree(top);
		assertEquals(Arrays.asList(POLICY), cvu.changeUserPolicyNodeSetToStringArray(top.getSubTreeArrayList()));
		ValidPolicyTree kept = (ValidPolicyTree) top.getSubTreeArrayList().get(0);
		assertEquals(Arrays.asList("1.2.3.4"), cvu.changeUserPolicyNodeSetToStringArray(kept.getSubTreeArrayList()));
	}

	static ValidPolicyTree node(String policy, ValidPolicyTree... children)
	{
		ValidPolicyTree v = new ValidPolicyTree(policy, "empty", false, new String[] {policy}, 1);
		v.getSubTreeArrayList().addAll(Arrays.asList(children));
		return v;
	}
}
