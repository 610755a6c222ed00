/*
 * Declares the operations of a virtual file: type and existence checks, create, mkdir and delete,
 * move, copy and link to a URI, content as streams or a string, length, modification time, content
 * type and encoding, directory listing, and named attributes.
 */
package jvs.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * IFile
 */
public interface IFile {

	boolean canRead();

	boolean canWrite();

	boolean exists();

	boolean isFile();

	boolean isDirectory();

	boolean isLink();

	boolean delete();

	void deleteOnExit();

	boolean create();

	String getDisplayName();

	boolean move(URI u);

	String getContentType();

	boolean copy(URI u);

	long getLength();

	InputStream getInputStream();

	boolean setLength(long length);

	String getContentEncoding();

	OutputStream getOutputStream();

	String getContent();

	boolean setContent(String content);

	String[] list();

	long getLastModified();

	boolean setLastModified(long time);

	boolean setContentEncoding(String encoding);

	boolean setInputStream(InputStream in);

	boolean link(URI u);

	boolean setOutputStream(OutputStream out);

	boolean setAttribute(String name, Object value);

	boolean setContentType(String type);

	boolean mkdir();

	Object getAttribute(String name);

}
