package jvs.vfs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import jvs.vfs.util.Log;

/**
 * Base of the file implementations. Subclasses supply the abstract members; the others get
 * generic behaviour built on them: the streams carry content and copies, and the remaining
 * attributes answer false or null.
 */
public abstract class IFileBaseImpl implements IFile {
	private static final int BUFSIZE = 1024;

	protected URI uri = null;

	public IFileBaseImpl(URI uri) {
		this.uri = uri;
	}

	public abstract boolean create();

	public abstract boolean delete();

	public abstract boolean exists();

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();

	public abstract boolean isDirectory();

	public abstract String[] list();

	public abstract boolean mkdir();

	public abstract boolean move(URI u);

	/**
	 * Last segment of the uri path, e.g. "main" for "/threads/system/main".
	 */
	public String getName() {
		String p = uri.getPath();
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/**
	 * The uri path without its last segment, e.g. "/threads/system" for "/threads/system/main".
	 */
	public String getParent() {
		String p = uri.getPath();
		int idx = p.lastIndexOf('/');
		return idx > 0 ? p.substring(0, idx) : "/";
	}

	public boolean canRead() {
		return exists();
	}

	public boolean canWrite() {
		return exists();
	}

	public boolean isFile() {
		return exists() && !isDirectory();
	}

	public boolean isLink() {
		return false;
	}

	public void deleteOnExit() {
	}

	public String getDisplayName() {
		return null;
	}

	public String getContentType() {
		return null;
	}

	public String getContentEncoding() {
		return null;
	}

	/**
	 * -1 means the length is unknown.
	 */
	public long getLength() {
		return -1;
	}

	public long getLastModified() {
		return 0;
	}

	public String getContent() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!setOutputStream(out)) {
				return null;
			}
			return out.toString();
		} catch (Exception e) {
			debug(e);
			return null;
		}
	}

	public boolean setContent(String content) {
		return setInputStream(new java.io.ByteArrayInputStream(content.getBytes()));
	}

	public boolean copy(URI u) {
		try {
			return copy(getInputStream(), u.toURL().openConnection().getOutputStream());
		} catch (Exception e) {
			debug(e);
			return false;
		}
	}

	public boolean setInputStream(InputStream in) {
		return copy(in, getOutputStream());
	}

	public boolean setOutputStream(OutputStream out) {
		return copy(getInputStream(), out);
	}

	/**
	 * Copies in to out and closes both; false when either is missing or a transfer fails.
	 */
	private boolean copy(InputStream in, OutputStream out) {
		if (in == null || out == null) {
			return false;
		}
		try {
			byte[] buf = new byte[BUFSIZE];
			int len;
			while ((len = in.read(buf, 0, BUFSIZE)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			debug(e);
			return false;
		}
	}

	public boolean setLength(long length) {
		return false;
	}

	public boolean setLastModified(long time) {
		return false;
	}

	public boolean setContentEncoding(String encoding) {
		return false;
	}

	public boolean setContentType(String type) {
		return false;
	}

	public boolean setAttribute(String name, Object value) {
		return false;
	}

	public Object getAttribute(String name) {
		return null;
	}

	public boolean link(URI u) {
		return false;
	}

	protected void debug(Object o) {
		if (o instanceof Throwable)
			Log.log(Log.TRACE, this, o);
		else
			Log.log(Log.DEBUG, this, o);
	}

	public String toString() {
		return String.valueOf(uri);
	}
}
