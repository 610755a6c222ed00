/*
 * Checks how the shell starts programs from the VFS. A /bin command's first line is a #!/bin/exec
 * line naming a class and leading arguments. Files launch by extension, by being a folder, or by
 * their own such line, as set in ext.conf, and Runtime.exec loads a class compiled onto the VFS
 * class path. Probe records each start in a queue that the tests poll.
 */
package jvs.vfs.tools;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import jvs.vfs.TestRoot;

import x.java.io.File;

public class ShellTest {
	/**
	 * Probe may run on another thread, so a blocking queue hands its arguments over to the test.
	 */
	static final BlockingQueue<List<String>> runs = new LinkedBlockingQueue<>();

	/** A program that records the arguments it was started with. */
	public static class Probe {
		public static void main(String[] args) {
			runs.add(Arrays.asList(args));
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestRoot.init();
		// probe puts "first" before any arguments it is given. ext.conf sends folders to probe and
		// the prb extension to /bin/probe.
		TestRoot.write("/bin/probe", "#!/bin/exec jvs.vfs.tools.ShellTest$Probe first\n");
		TestRoot.write("/etc/application/ext.conf", "folder=probe\nprb=/bin/probe\n");
	}

	private static List<String> nextRun() throws InterruptedException {
		// Waits up to 10 seconds, so a program that never starts fails the test with a message
		// instead of blocking it.
		List<String> run = runs.poll(10, TimeUnit.SECONDS);
		assertNotNull("the program did not run", run);
		return run;
	}

	@Test
	public void execRunsBinCommandWithArguments() throws Exception {
		// A bare name is looked up in /bin, and "b c" stays one argument.
		Shell.exec("probe", new String[] { "a", "b c" });
		assertEquals(Arrays.asList("first", "a", "b c"), nextRun());
		Shell.exec("/bin/probe");
		assertEquals(Arrays.asList("first"), nextRun());
	}

	@Test
	public void launchByExtensionFolderAndMagic() throws Exception {
		TestRoot.write("/home/guest/x.prb", "data");
		assertTrue(Shell.launch(new File("/home/guest/x.prb")));
		// The launched file's path comes after the command's own arguments.
		assertEquals(Arrays.asList("first", "/home/guest/x.prb"), nextRun());

		assertTrue(Shell.launch(new File("/home/guest")));
		assertEquals(Arrays.asList("first", "/home/guest"), nextRun());

		TestRoot.write("/home/guest/script", "#!/bin/exec jvs.vfs.tools.ShellTest$Probe one two\n");
		assertTrue(Shell.launch(new File("/home/guest/script")));
		// A file with its own exec line runs that class with only that line's arguments, without
		// the file path.
		assertEquals(Arrays.asList("one", "two"), nextRun());

		TestRoot.write("/home/guest/plain", "no magic");
		// No matching extension and no exec line, so launch returns false.
		assertFalse(Shell.launch(new File("/home/guest/plain")));
		try {
			// A missing file with a known extension throws, and the message names the file.
			Shell.launch(new File("/home/guest/missing.prb"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("missing.prb"));
		}
	}

	@Test
	public void runtimeExecLoadsClassFromVfsClassPath() throws Exception {
		java.nio.file.Path src = TestRoot.write("/tmp/Hello.java",
				"public class Hello { public static void main(String[] a) { System.setProperty(\"hello.arg\", a[0]); } }");
		java.nio.file.Path classes = TestRoot.init().resolve("classes");
		java.nio.file.Files.createDirectories(classes);
		// Compiles Hello into classes below the temporary root; exit code 0 means the compile
		// succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.toString()));

		// Hello runs in this JVM, since the property it sets is visible here. The exit code is 0
		// on success and 1 for an unknown class.
		Process p = x.java.lang.Runtime.getRuntime().exec(new String[] { "Hello", "world" });
		assertEquals(0, p.waitFor());
		assertEquals("world", System.getProperty("hello.arg"));
		assertEquals(1, x.java.lang.Runtime.getRuntime().exec(new String[] { "NoSuchClass" }).waitFor());
	}
}
