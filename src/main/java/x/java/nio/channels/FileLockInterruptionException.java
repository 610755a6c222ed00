/*
 * Subclass of the standard FileLockInterruptionException adding nothing but a fixed
 * serialVersionUID.
 */
package x.java.nio.channels;

public class FileLockInterruptionException extends
		java.nio.channels.FileLockInterruptionException {
	private static final long serialVersionUID = 1L;
}
