/*
 * Opens each URL with a new URLConnection of this package, which reads and writes the VFS file
 * named by the URL path.
 */
package x.java.net.protocol.v;

import java.io.IOException;
import java.net.URL;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	/**
	 * Creates a new instance of Handler
	 */
	public Handler() {
	}

	@Override
	protected java.net.URLConnection openConnection(URL u) throws IOException {
		return new URLConnection(u);
	}
}
