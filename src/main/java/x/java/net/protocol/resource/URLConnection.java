/*
 * Serves resource: URLs by rebuilding a resource URI from the URL's path and reading it through
 * ResourceFileImpl. connect does nothing, so each getInputStream call opens a new stream.
 */
package x.java.net.protocol.resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import jvs.vfs.resource.ResourceFileImpl;

/**
 * Reads a class path resource, e.g. resource:/jvs/vfs/IFile.class, through ResourceFileImpl.
 */
public class URLConnection extends java.net.URLConnection {

	public URLConnection(URL url) {
		super(url);
	}

	public void connect() throws IOException {
	}

	public InputStream getInputStream() throws IOException {
		try {
			InputStream is = new ResourceFileImpl(new URI("resource", null, url.getPath(), null)).getInputStream();
			// A null stream means the resource does not exist, and it is reported as
			// FileNotFoundException carrying the full URL.
			if (is == null) {
				throw new FileNotFoundException(url.toString());
			}
			return is;
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
