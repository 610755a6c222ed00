package jvs.vfs.resource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import jvs.vfs.IFileBaseImpl;

/**
 * Resource File Implementation.
 * 
 */
public class ResourceFileImpl extends IFileBaseImpl {
	/**
	 * Constructor.
	 * 
	 * @param uri
	 */
	public ResourceFileImpl(URI uri) {
		super(uri);
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#create()
	 */
	public boolean create() {
		// Classpath resources are read-only here, so create, delete, mkdir and move always report
		// failure.
		return false;
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#delete()
	 */
	public boolean delete() {
		return false;
	}

	/**
	 * Resource path of the uri.
	 * 
	 * @return
	 */
	private String getPath() {
		/*
		 * Drop everything from the first '!' on.
		 */
		String path = uri.getPath();
		// Only a '!' after the first character cuts the path, so "/a/b.txt!/x" becomes "/a/b.txt",
		// while a path starting with '!' is kept whole.
		int idx = path.indexOf("!");
		if (idx > 0) {
			path = path.substring(0, idx);
		}

		return path;
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#exists()
	 */
	public boolean exists() {
		String p = getPath();
		if (getClass().getResource(p) != null) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#getInputStream()
	 */
	public InputStream getInputStream() {
		try {
			String p = getPath();
			// A missing resource makes getResource return null; the exception that follows is
			// caught, and callers get null instead of a stream.
			return getClass().getResource(p).openStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#getOutputStream()
	 */
	public OutputStream getOutputStream() {
		return null;
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#isDirectory()
	 */
	public boolean isDirectory() {
		/*
		 * A trailing slash marks a directory.
		 */
		return getPath().endsWith("/");
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#list()
	 */
	public String[] list() {
		return null;
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#mkdir()
	 */
	public boolean mkdir() {
		return false;
	}

	/*
	 * @see jvs.vfs.IFileBaseImpl#move(java.net.URI)
	 */
	public boolean move(URI uri) {
		return false;
	}
}
