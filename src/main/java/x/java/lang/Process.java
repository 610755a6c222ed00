package x.java.lang;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jvs.vfs.FileSystem;

import x.java.io.File;

/**
 * A program of the VFS run on a thread of this JVM: cmdarray[0] names a class loaded through the
 * VFS class loader, and its main gets the other elements. The thread inherits its caller's
 * x.java.lang.System context.
 */
public class Process extends java.lang.Process implements Runnable {
	private String[] cmdarray;
	private Thread thread = null;
	private boolean done = false;
	private int exitValue = 0;

	public Process(String[] cmdarray, String[] envp, File dir) {
		this.cmdarray = cmdarray;
	}

	public void run() {
		thread = Thread.currentThread();
		try {
			Class c = FileSystem.getFileSystem().getVfsClassLoader().loadClass(cmdarray[0]);
			Method main = c.getMethod("main", new Class[] { String[].class });
			String[] args = new String[cmdarray.length - 1];
			System.arraycopy(cmdarray, 1, args, 0, args.length);
			main.invoke(null, new Object[] { args });
		} catch (InvocationTargetException e) {
			exitValue = 1;
			e.getCause().printStackTrace(System.err());
		} catch (Exception e) {
			exitValue = 1;
			e.printStackTrace(System.err());
		} finally {
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

	public synchronized int waitFor() throws InterruptedException {
		while (!done) {
			wait();
		}
		return exitValue;
	}

	public synchronized int exitValue() {
		if (!done) {
			throw new IllegalThreadStateException("process has not exited");
		}
		return exitValue;
	}

	public void destroy() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * The standard streams belong to the shared context of x.java.lang.System.
	 */
	public OutputStream getOutputStream() {
		throw new RuntimeException("Not supported");
	}

	public InputStream getInputStream() {
		throw new RuntimeException("Not supported");
	}

	public InputStream getErrorStream() {
		throw new RuntimeException("Not supported");
	}
}
