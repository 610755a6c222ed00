package x.java.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * Converting JarFile calls to our JarFile extensions.
 * <p>
 */
public class JarURLConnection extends java.net.JarURLConnection {

	private JarFile jarFile = null;

	/**
	 * Creates a new instance of JarURLConnection
	 * @param url
	 */
	public JarURLConnection(URL url) throws MalformedURLException {
		super(url);
	}

	/**
	 * Returns the {@link JarFile} that this connection accesses.
	 * 
	 * @return the {@link JarFile} that this connection accesses
	 */
	@Override
	public JarFile getJarFile() throws IOException {
		//use super.getJarFileURL to get url from super class
		String s = super.getJarFileURL().toExternalForm();
		// Opens the archive once through the VFS JarFile, which reads a local copy; closing the
		// returned file deletes that copy.
		if (jarFile == null) {
			jarFile = new x.java.util.jar.JarFile(s);
		}
		return jarFile;
	}

	/**
	 * Nothing to open here; the archive is only opened when getJarFile() is called.
	 */
	@Override
	public void connect() throws IOException {
	}
}
