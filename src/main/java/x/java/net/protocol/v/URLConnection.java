/*
 * Maps a URL's path onto a file of the VFS FileSystem and serves the URLConnection getters and
 * setters from that file. The file is looked up lazily by getIFile the first time any getter or
 * setter needs it, so connect does nothing and need not be called first. Each accessor checks
 * canRead or canWrite first, and content, length and streams also need a regular file; when a
 * check fails, getters return null or -1 and setters do nothing.
 */
package x.java.net.protocol.v;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.security.Permission;

import jvs.vfs.FileSystem;
import jvs.vfs.IFile;
import jvs.vfs.util.Log;

import sun.security.util.SecurityConstants;

import x.java.io.File;

public class URLConnection extends java.net.URLConnection {
	/**
	 * Obtained when each connection is built; getIFile asks it to create the file object for the
	 * URI.
	 */
	private FileSystem fs = FileSystem.getFileSystem();

	/** 
	 * The underlying file. Use only via getIFile().
	 */
	protected IFile file = null;

	/**
	 * Set once in the constructor and never changed afterwards; getIFile wraps it in an
	 * x.java.io.File to find the VFS file.
	 */
	protected URI uri = null;

	/**
	 * Creates a new instance of URLConnection
	 * @param url
	 */
	public URLConnection(URL url) {
		super(url);
		try {
			// Only the URL path becomes the URI. A path that is not a valid URI, such as one with a
			// space, is taken as it stands.
			uri = new URI(url.getPath());
		}
		catch( Exception e ){
			// debug sends any Throwable to TRACE, so this failure is logged at that level before
			// the fallback builds the URI through x.java.io.File.
			debug(e);
			uri = new File(url.getPath()).toURI();
		}
	}

	@Override
	public void connect() throws IOException {
	}

	/**
	 * Returns the underlying file, and creates it if it doesn't exist, yet.
	 *  
	 * @return Underlying file object.
	 */
	private synchronized IFile getIFile() {
		// The null check runs under the method's lock, so concurrent callers create the file at
		// most once. If createIFile throws, the trace is printed, file stays null and the next
		// call tries again.
		if( file == null ) {
			try {
				file = fs.createIFile(new File(uri));
				trace("URLConntection ifile: " + file + " url: " + url);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	public Object getContent() throws IOException {
		if( getIFile().canRead() && getIFile().isFile() ) {
			return getIFile().getContent();
		}
		else {
			return null;
		}
	}

	@Override
	public String getContentEncoding() {
		if( getIFile().canRead() ) {
			return getIFile().getContentEncoding();
		}
		else {
			return null;
		}
	}

	@Override
	public int getContentLength() {
		if( getIFile().canRead() && getIFile().isFile() ) {
			// The long length keeps only its low 32 bits: a 3221225472-byte file reports
			// -1073741824.
			return (int) getIFile().getLength();
		}
		else {
			return -1;
		}
	}

	@Override
	public String getContentType() {
		if( getIFile().canRead() ) {
			return getIFile().getContentType();
		}
		else {
			return null;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try
		{
			// A missing read right or a directory gives null rather than an exception; any
			// exception from the VFS, checked or not, is printed and rethrown wrapped in a
			// RuntimeException.
			if( !getIFile().canRead() || !getIFile().isFile() )
			{
				return null;
			}

			return getIFile().getInputStream();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public Permission getPermission() {
		// Every URL reports the same all-permission constant, whatever its path.
		return SecurityConstants.ALL_PERMISSION;
	}

	/**
	 * This method currently does nothing.
	 * @param perm
	 */
	public void setPermission(Permission perm) {
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Without write access or for a directory, null is returned instead of a stream.
		if( getIFile().canWrite() && getIFile().isFile() ) {
			return getIFile().getOutputStream();
		}
		else {
			return null;
		}
	}

	/**
	 * Content and length are only set on a writable regular file; encoding and type below only
	 * need write access. Otherwise each setter returns silently.
	 */
	public void setContent(String content) throws IOException {
		if( getIFile().canWrite() && getIFile().isFile() ) {
			getIFile().setContent(content);
		}
	}

	public void setContentEncoding(String encoding) {
		if( getIFile().canWrite() ) {
			getIFile().setContentEncoding(encoding);
		}
	}

	public void setContentLength(int len) {
		if( getIFile().canWrite() && getIFile().isFile() ) {
			getIFile().setLength(len);
		}
	}

	public void setContentType(String type) {
		if( getIFile().canWrite() ) {
			getIFile().setContentType(type);
		}
	}

	/**
	 * Throwables go to TRACE, any other object to DEBUG.
	 */
	private void debug(Object o) {
		if( o instanceof Throwable )
			Log.log(Log.TRACE, this, o);
		else
			Log.log(Log.DEBUG, this, o);
	}

	/**
	 * Both branches log at TRACE, so every argument ends up there.
	 */
	private void trace(Object o) {
		if( o instanceof Throwable )
			Log.log(Log.TRACE, this, o);
		else
			Log.log(Log.TRACE, this, o);
	}

}
