package x.java.lang;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * The System class contains several useful class fields and methods.  It cannot be instantiated.
 * Among the facilities provided by the System class are standard input, standard output, and error
 * output streams and access to properties, all kept per thread context.
 */
public final class System {

	/**
	 * State for one context. Streams start as the real JVM streams, and properties start as a copy
	 * of the real ones.
	 */
	private static class SystemContext {
		private InputStream in = java.lang.System.in;
	    private PrintStream out = java.lang.System.out;
	    private PrintStream err = java.lang.System.err;
	    private Properties properties = new Properties();

	    public int status = 0;

	    public SystemContext() {
			// A snapshot taken when the context is created. Later setProperty calls here never
			// reach java.lang.System.
			properties.putAll(java.lang.System.getProperties());
			// These keys get fixed values whatever the host has, e.g. java.io.tmpdir is always
			// "/tmp" and user.home "/home/guest".
			properties.setProperty("sun.boot.library.path", "");
			properties.setProperty("java.endorsed.dirs", "");
			properties.setProperty("java.library.path", "");
			properties.setProperty("java.ext.dirs", "");
			properties.setProperty("sun.boot.class.path", "");
			properties.setProperty("java.home", "/boot");
			properties.setProperty("java.class.path", "/classes/");
			properties.setProperty("java.io.tmpdir", "/tmp");
			properties.setProperty("file.separator", "/");
			// Matches the "path" value below, which splits on ";" into "/bin/", "/bin/x/windows/"
			// and "/sbin/".
			properties.setProperty("path.separator", ";");
			properties.setProperty("line.separator", "\n");
			String user = "guest";
			properties.setProperty("user.name", user);
			properties.setProperty("user.home", "/home/" + user);
			properties.setProperty("user.dir", "/home/" + user);
			properties.setProperty("path", "/bin/;/bin/x/windows/;/sbin/");
			properties.setProperty("user.country", "");
			properties.setProperty("user.language", "");
			properties.setProperty("user.timezone", "");
			properties.setProperty("user.variant", "");
	    	// New contexts set this to "false", so exit() keeps the JVM running. Its "true"
	    	// default applies only when the key is missing.
	    	properties.setProperty(JVS_SHUTDOWN_ONEXIT, "false");
	    }
	}

	/**
	 * A child thread inherits the same SystemContext object, not a copy, so streams and properties
	 * are shared. A thread without one gets a fresh context on first use.
	 */
	private static class ThreadLocalSystemContext extends InheritableThreadLocal {
		public Object initialValue() {
			return new SystemContext();
		}
	}
	private static ThreadLocalSystemContext local = new ThreadLocalSystemContext();
	private static SystemContext getContext() {
		return (SystemContext) local.get();
	}


    /**
     * This is a compile-time constant, so it is already available to SystemContext even though it
     * is declared after local.
     */
    private static final String JVS_SHUTDOWN_ONEXIT = "jvs.shutdown.onexit";

    public static int initLevel = 1;

	private System() {
	}

    /**
     * Copies an array from the specified source array, beginning at the specified position, to the specified
     * position of the destination array, as java.lang.System.arraycopy does.
     *
     * @param src - the source array
     * @param srcPos - starting position in the source array
     * @param dest - the destination array
     * @param destPos - starting position in the destination data
     * @param length - the number of array elements to be copied
     */
    public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
    	java.lang.System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Returns the current time in milliseconds. The value returned is the difference between the current time and
     * midnight, January 1, 1970 UTC, expressed in milliseconds. Note that while the value returned is expressed in
     * milliseconds, the real granularity of this clock time is operating system dependent, that is,
     * it may not be in same unit of measurements.
     * @return the difference in milliseconds
     */
    public static long currentTimeMillis() {
    	return java.lang.System.currentTimeMillis();
    }

    /**
     * Closes the streams of the current context and terminates the JVM.
     *
     * @param status - exit status
     */
    public static void shutdown(int status) {
    	cleanup(status);
    	java.lang.System.exit(status);
    }

    /**
     * By default these are the real JVM streams, so closing them affects every context still
     * sharing them. Each failure is ignored so all three closes are attempted.
     */
    private static void cleanup(int exitStatus) {
    	SystemContext sc = getContext();
    	try { sc.in.close(); } catch (Exception ignore) {}
    	try { sc.out.close(); } catch (Exception ignore) {}
    	try { sc.err.close(); } catch (Exception ignore) {}
    	sc.status = exitStatus;
    }

    /**
     * Closes the streams of the current context.  The JVM is terminated only if the
     * property jvs.shutdown.onexit is "true" (the default when it is not set).
     *
     * @param status - exit status
     */
    public static void exit(int status) {
    	cleanup(status);
    	// Only "true", in any case, terminates the JVM. Any other value, e.g. "yes", leaves it
    	// running.
    	String soe = getProperty(JVS_SHUTDOWN_ONEXIT, "true");
    	if (Boolean.valueOf(soe)) {
    		java.lang.System.exit(status);
    	}
    }

    /**
     * Runs the garbage collector.
     */
	public static void gc() {
		java.lang.System.gc();
	}

	/**
	 * Reads the context properties, not the OS environment, e.g. getenv("path") gives the virtual
	 * path list.
	 */
	public static String getenv(String name) {
		SystemContext sc = getContext();
		return sc.properties.getProperty(name);
	}

	/**
	 * Returns the properties of the current context, a copy of the java.lang.System
     * properties with some values replaced.
     *
	 * @return system properties collection
	 */
	public static Properties getProperties() {
		SystemContext sc = getContext();
		// Returns the live table. Changes through it are seen by every thread sharing the context.
		return sc.properties;
	}

	/**
	 * Returns the specified property string value from system properties.
     *
	 * @param key - the key for the property
	 * @return the value of the specified key
	 */
	public static String getProperty(String key) {
		SystemContext sc = getContext();
		return sc.properties.getProperty(key);
	}

	/**
	 * Returns the specified property string value from system properties.
     *
	 * @param key - the key for the property
     * @param def - the default value if the key is not set or found
	 * @return the value of the specified key
	 */
	public static String getProperty(String key, String def) {
		SystemContext sc = getContext();
		return sc.properties.getProperty(key, def);
	}

	/**
	 * Returns the specified object value from system properties.
     *
	 * @param key - the key for the property
	 * @return the value of the specified key
	 */
	public static Object get(Object key) {
		SystemContext sc = getContext();
		return sc.properties.get(key);
	}

	/**
	 * Security managers and native libraries are unavailable. These methods always throw
	 * RuntimeException.
	 */
	public static SecurityManager getSecurityManager() {
		throw new RuntimeException("Not supported");
	}

    /**
     * Returns the same hash code for the given object as would be returned by the default method hashCode(),
     * whether or not the given object's class overrides hashCode().
     *
     * @param obj - object for which the hash code is to be calculated
     * @return the identity hash code
     */
	public static int identityHashCode(Object obj) {
		return java.lang.System.identityHashCode(obj);
	}

	@SuppressWarnings("unused")
	public static void load(String filename) {
		throw new RuntimeException("Not supported");
	}

	@SuppressWarnings("unused")
	public static void loadLibrary(String libname) {
		throw new RuntimeException("Not supported");
	}

	@SuppressWarnings("unused")
	public static String mapLibraryName(String libname) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * This always throws, unlike Runtime.runFinalization, which delegates.
	 */
	public static void runFinalization() {
		throw new RuntimeException("Not supported");
	}

	@SuppressWarnings("unused")
	public static void runFinalizersOnExit(boolean value) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * Replaces the stream for every thread sharing this context. The previous stream is not
	 * closed.
	 */
	public static void setErr(PrintStream err) {
		SystemContext sc = getContext();
		sc.err = err;
	}

	public static void setIn(InputStream in) {
		SystemContext sc = getContext();
		sc.in = in;
	}

	public static void setOut(PrintStream out) {
		SystemContext sc = getContext();
		sc.out = out;
	}

	/**
	 * Replaces the table wholesale. A table lacking jvs.shutdown.onexit makes exit() terminate the
	 * JVM.
	 */
	public static void setProperties(Properties props) {
		SystemContext sc = getContext();
		sc.properties = props;
	}

	/**
	 * Set/add the existing property.
     *
	 * @param key - the key for the property
     * @param value - the value for the property
	 * @return the old value
	 */
	public static String setProperty(String key, String value) {
		SystemContext sc = getContext();
		// getProperty yields null for a non-String value stored through set, even though that
		// value is then overwritten.
		String oldval = sc.properties.getProperty(key);
		sc.properties.setProperty(key, value);
		return oldval;
	}

	/**
	 * Set/add the existing object property.
     *
	 * @param key - the key for the property
     * @param value - the value for the property
	 * @return the old value
	 */
	public static Object set(Object key, Object value) {
		SystemContext sc = getContext();
		// Hashtable rejects a null key or value with NullPointerException.
		Object oldval = sc.properties.get(key);
		sc.properties.put(key, value);
		return oldval;
	}

	@SuppressWarnings("unused")
	public static void setSecurityManager(SecurityManager s) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * Returns the standard error output stream of the current context.
     *
	 * @return the standard error stream
	 */
	public static PrintStream err() {
		SystemContext sc = getContext();
		return sc.err;
	}

	/**
	 * Returns the standard input stream of the current context.
     *
	 * @return the standard input stream
	 */
	public static InputStream in() {
		SystemContext sc = getContext();
		return sc.in;
	}

	/**
	 * Returns the standard output stream of the current context.
     *
	 * @return the standard output stream
	 */
	public static PrintStream out() {
		SystemContext sc = getContext();
		return sc.out;
	}

}
