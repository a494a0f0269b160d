/*
 * Runs the README example in a separate JVM from the current java.home, then checks that it exits
 * with 0 and prints the expected decryption and HAS-160 lines.
 */
package zenvetia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class ExampleTest {

	/** the README example runs and prints its results */
	@Test
	public void readmeExampleRunsAndPrintsItsResults() throws Exception
	{
		// Prefers Surefire's test class path so the child sees test and dependency classes,
		// falling back to java.class.path.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "example/Example.java")
				.redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Stderr is merged into stdout and drained fully before waitFor, so the child cannot stall
		// on a full pipe.
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		String text = out.toString();
		assertEquals(text, 0, p.waitFor());
		assertTrue(text, text.contains("decrypted: Hello, zenvetia"));
		assertTrue(text, text.contains("HAS-160 of \"abc\": 975e810488cf2a3d49838478124afce4b1c78804"));
	}
}
