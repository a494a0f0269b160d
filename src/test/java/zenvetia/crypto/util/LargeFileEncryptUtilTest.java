/*
 * Round-trips seeded random files of several sizes through LargeFileEncryptUtil with one 16-byte
 * key. It checks the encrypted length, the decrypted bytes and the class's own file comparison,
 * and it runs the class's main in a child JVM. Equal seeds and sizes give identical files.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LargeFileEncryptUtilTest {

	static final byte[] K = "0123456789012345".getBytes();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File file(String name, int size, long seed) throws Exception
	{
		byte[] d = new byte[size];
		new Random(seed).nextBytes(d);
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), d);
		return f;
	}

	/** below, at and above the 3072-byte read length: each read is padded to a whole block */
	@Test
	public void encryptDecryptFile() throws Exception
	{
		// Plain size against encrypted size with 16-byte blocks: 1000 pads to 1008, and 3072 gains
		// a whole block to make 3088. 10000 is read as 3×3072 plus 784, which gives 3×3088 + 800 =
		// 10064.
		int[][] sizes = {{1000, 1008}, {3072, 3088}, {10000, 10064}};
		for (int[] s : sizes) {
			File org = file("org" + s[0], s[0], s[0]), enc = new File(tmp.getRoot(), "enc"), dec = new File(tmp.getRoot(), "dec");
			LargeFileEncryptUtil lfe = new LargeFileEncryptUtil();
			assertTrue(lfe.encryptFile(org.getPath(), enc.getPath(), K));
			assertEquals(s[1], enc.length());
			assertTrue(lfe.decryptFile(enc.getPath(), dec.getPath(), K));
			assertArrayEquals(Files.readAllBytes(org.toPath()), Files.readAllBytes(dec.toPath()));
			assertTrue(LargeFileEncryptUtil.checkOrgFileAndDecFile(org.getPath(), dec.getPath()));
		}
		LargeFileEncryptUtil lfe = new LargeFileEncryptUtil();
		// A missing input makes encryptFile return false and leaves Error_00120, which
		// getErrorMsg("2") renders as the English CommonLog text.
		assertFalse(lfe.encryptFile(new File(tmp.getRoot(), "none").getPath(), "x", K));
		assertEquals(new CommonLog().convertLogLang("Error_00120", "2"), lfe.getErrorMsg("2"));
	}

	/** sizes that are multiples of the 1024-byte digest read */
	@Test
	public void checkOrgFileAndDecFile() throws Exception
	{
		File a = file("a", 2048, 1), a2 = file("a2", 2048, 1), b = file("b", 2048, 2);
		// a and a2 share seed 1 and size 2048, so their contents match; b uses seed 2.
		assertTrue(LargeFileEncryptUtil.checkOrgFileAndDecFile(a.getPath(), a2.getPath()));
		assertFalse(LargeFileEncryptUtil.checkOrgFileAndDecFile(a.getPath(), b.getPath()));
	}

	/** main decrypts d:/test/encTest/test_enc.dat, relative to the working directory, with the key 0123456789012345 */
	@Test
	public void main() throws Exception
	{
		// This directory is resolved under the temporary root, which is also the child JVM's
		// working directory.
		File dir = new File(tmp.getRoot(), "d:/test/encTest");
		dir.mkdirs();
		File org = file("org", 5000, 3);
		assertTrue(new LargeFileEncryptUtil().encryptFile(org.getPath(), new File(dir, "test_enc.dat").getPath(), K));
		// Under Surefire the test classpath is held in this property; otherwise the JVM's own
		// classpath is passed on.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				"zenvetia.crypto.util.LargeFileEncryptUtil").directory(tmp.getRoot()).inheritIO().start();
		assertEquals(0, p.waitFor());
		assertArrayEquals(Files.readAllBytes(org.toPath()), Files.readAllBytes(new File(dir, "test_dec.dat").toPath()));
	}
}
