/*
 * A FileLock whose constructor throws a RuntimeException right after the superclass stores
 * channel, position, size and shared flag, so no instance is ever returned.
 */
package x.java.nio.channels;

import java.io.IOException;

public class FileLock extends java.nio.channels.FileLock {

	public FileLock(java.nio.channels.FileChannel channel, long position, long size, boolean shared) {
		super(channel, position, size, shared);
		throw new RuntimeException("FIXME - not tested");
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public void release() throws IOException {
	}

}
