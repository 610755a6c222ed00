/*
 * Tests that a thread started without inherited thread-local values gets its own system context,
 * with its own properties, streams, exit and log level. Each test runs its body through the
 * helper, then checks what the body wrote to a buffer.
 */
package x.java.lang;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import jvs.vfs.util.Log;

public class SystemTest {
	/** Runs the task on a thread that starts with a context of its own. */
	private static void inNewContext(Runnable task) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// Passing false stops the new thread from inheriting inheritable thread-local values, so
		// the task starts in a fresh context.
		Thread t = new Thread(null, () -> {
			try {
				task.run();
			} catch (Throwable e) {
				failure.set(e);
			}
		}, "context", 0, false);
		t.start();
		t.join();
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
	}

	@Test
	public void threadContextPropertiesStreamsAndExit() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(buf, true);
		inNewContext(() -> {
			assertEquals("/home/guest", System.getProperty("user.home"));
			assertEquals("/tmp", System.getProperty("java.io.tmpdir"));
			System.setProperty("context.only", "yes");
			// Setting a property in the context leaves the platform's own properties untouched.
			assertNull(java.lang.System.getProperty("context.only"));
			System.setOut(out);
			System.setErr(out);
			System.setIn(new java.io.ByteArrayInputStream(new byte[0]));
			// The child thread shares its parent's context, so it sees the property and prints to
			// the redirected stream.
			Thread child = new Thread(() -> System.out().println("child:" + System.getProperty("context.only")));
			child.start();
			try {
				child.join();
			} catch (InterruptedException e) {
			}
			System.exit(3);
		});
		assertEquals("child:yes\n", buf.toString());
		out.println("after exit");
		// checkError turns true only because the write after exit hit a closed stream.
		assertTrue("exit closes the context's streams", out.checkError());
		assertNull(System.getProperty("context.only"));
	}

	@Test
	public void logLevels() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		inNewContext(() -> {
			System.setOut(new PrintStream(buf, true));
			Log.setLogLevel(Log.WARN);
			Log.log(Log.INFO, this, "hidden");
			Log.log(Log.ERROR, "Tag", "shown");
			Thread child = new Thread(() -> Log.log(Log.DEBUG, "Child", "also hidden"));
			child.start();
			try {
				child.join();
			} catch (InterruptedException e) {
			}
			// An unknown level name drops every message, even ERROR.
			Log.setLogLevel("nonsense");
			Log.log(Log.ERROR, "Tag", "silenced");
			Log.setLogLevel("debug");
			Log.log(Log.DEBUG, this, new Object[] { 1, 2 });
		});
		// Only the ERROR line and the last DEBUG line pass their levels; an object source prints
		// as its simple class name.
		assertEquals("ERROR: Tag: shown\nDEBUG: SystemTest: [1,2]\n", buf.toString());
	}
}
