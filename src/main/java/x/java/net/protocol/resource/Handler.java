/*
 * Stream handler that answers each openConnection call with a new URLConnection of its own
 * package, built from the given URL.
 */
package x.java.net.protocol.resource;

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
