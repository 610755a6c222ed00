/*
 * Loads classes and resources from a list of URLs as URLClassLoader does, and traces each resource
 * lookup by logging the name and the result at Log.TRACE level. Lookups are passed to the
 * superclass unchanged and their results returned as they came.
 */
package jvs.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.util.Enumeration;
import java.util.List;

import jvs.vfs.util.Log;

/**
 * VfsClassLoader
 */
public class VfsClassLoader extends URLClassLoader {

	public VfsClassLoader(URL[] urls) {
		super(urls);
	}

	public VfsClassLoader(URL[] urls, ClassLoader parent,
			URLStreamHandlerFactory factory) {
		super(urls, parent, factory);
	}


	public VfsClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
	
	public VfsClassLoader(List list) {
		// Every list element must be a URL, or toArray throws ArrayStoreException; an empty list
		// gives a loader with no URLs of its own.
		super((URL[]) list.toArray(new URL[0]));
	}
	
	public VfsClassLoader(List list, ClassLoader cl) {
		super((URL[]) list.toArray(new URL[0]), cl);
	}

	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#getResource(java.lang.String)
	 */
	public URL getResource(String name) {
		URL u = super.getResource(name);
		Log.log(Log.TRACE, this, " name: " + name + " " + u);
		return u;
	}

	/* (non-Javadoc)
	 * @see java.net.URLClassLoader#findResource(java.lang.String)
	 */
	public URL findResource(String name) {
		URL u = super.findResource(name);
		Log.log(Log.TRACE, this, " name: " + name + " " + u);
		return u;
	}

	/* (non-Javadoc)
	 * @see java.net.URLClassLoader#findResources(java.lang.String)
	 */
	public Enumeration findResources(String name) throws IOException {
		// Logging the Enumeration prints the object itself, so none of its elements are consumed.
		Enumeration en = super.findResources(name);
		Log.log(Log.TRACE, this, " name: " + name + " " + en);
		return en;
	}

	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#getResourceAsStream(java.lang.String)
	 */
	public InputStream getResourceAsStream(String name) {
		InputStream is = super.getResourceAsStream(name);
		Log.log(Log.TRACE, this, " name: " + name + " " + is);
		return is;
	}
	
}
