package x.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import jvs.vfs.FileSystem;
import jvs.vfs.Fstab;
import jvs.vfs.IFile;

/**
 * A file of the VFS. Its path is the VFS path: a leading "v:" is dropped and a relative path is
 * resolved against the "user.dir" of x.java.lang.System. Every query goes to the IFile of the
 * longest mount point; nothing touches the host's file system.
 * Under a mount whose options lack "w", nothing can be created, changed or removed.
 */
public class File extends java.io.File {
	private static final long serialVersionUID = 1L;

	public File(String pathname) {
		super(pathname.startsWith("v:") ? pathname.substring(2) : pathname);
	}

	public File(String parent, String child) {
		this(parent == null ? child : parent + "/" + child);
	}

	public File(java.io.File parent, String child) {
		this(parent == null ? null : parent.getPath(), child);
	}

	public File(URI uri) {
		this(uri.getPath());
	}

	/**
	 * Resolved on each use, so a mount or unmount applies to files made before it.
	 */
	private IFile getIFile() {
		try {
			return FileSystem.getFileSystem().createIFile(this);
		} catch (Exception e) {
			throw new RuntimeException(getPath() + ": " + e.getMessage(), e);
		}
	}

	private boolean writable() {
		Fstab.Entry e = FileSystem.getFileSystem().getMount(getAbsolutePath());
		return e != null && e.canWrite();
	}

	public boolean exists() {
		return getIFile().exists();
	}

	public boolean isDirectory() {
		return getIFile().isDirectory();
	}

	public boolean isFile() {
		return getIFile().isFile();
	}

	public boolean isHidden() {
		return getName().startsWith(".");
	}

	public boolean canRead() {
		return getIFile().canRead();
	}

	public boolean canWrite() {
		return writable() && getIFile().canWrite();
	}

	/**
	 * 0 for a directory or a missing file.
	 */
	public long length() {
		if (!exists() || isDirectory()) {
			return 0;
		}
		long len = getIFile().getLength();
		return len < 0 ? 0 : len;
	}

	public long lastModified() {
		return getIFile().getLastModified();
	}

	public boolean setLastModified(long time) {
		return writable() && getIFile().setLastModified(time);
	}

	public boolean createNewFile() throws IOException {
		if (!writable()) {
			throw new IOException("Read-only file system: " + getPath());
		}
		return getIFile().create();
	}

	public boolean mkdir() {
		return writable() && getIFile().mkdir();
	}

	public boolean delete() {
		return writable() && getIFile().delete();
	}

	public String[] list() {
		return getIFile().list();
	}

	public java.io.File[] listFiles() {
		return listFiles((java.io.FileFilter) null);
	}

	public java.io.File[] listFiles(java.io.FilenameFilter filter) {
		String[] names = list();
		if (names == null) {
			return null;
		}
		ArrayList files = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			if (filter == null || filter.accept(this, names[i])) {
				files.add(new File(this, names[i]));
			}
		}
		return (File[]) files.toArray(new File[0]);
	}

	public java.io.File[] listFiles(java.io.FileFilter filter) {
		java.io.File[] files = listFiles((java.io.FilenameFilter) null);
		if (files == null || filter == null) {
			return files;
		}
		ArrayList accepted = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			if (filter.accept(files[i])) {
				accepted.add(files[i]);
			}
		}
		return (File[]) accepted.toArray(new File[0]);
	}

	/**
	 * Moves the file to the destination's resolved target.
	 */
	public boolean renameTo(java.io.File dest) {
		try {
			File d = new File(dest.getAbsolutePath());
			return writable() && d.writable()
				&& getIFile().move(FileSystem.getFileSystem().getTarget(d));
		} catch (Exception e) {
			return false;
		}
	}

	public java.io.File getParentFile() {
		String p = getParent();
		return p == null ? null : new File(p);
	}

	/**
	 * A relative path is resolved against "user.dir" of x.java.lang.System.
	 */
	public String getAbsolutePath() {
		return isAbsolute() ? getPath() : new File(x.java.lang.System.getProperty("user.dir", "/"), getPath()).getPath();
	}

	public java.io.File getAbsoluteFile() {
		return new File(getAbsolutePath());
	}

	/**
	 * The path with "." and ".." segments resolved.
	 */
	public String getCanonicalPath() throws IOException {
		ArrayList segs = new ArrayList();
		String[] parts = getAbsolutePath().split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("..")) {
				if (!segs.isEmpty()) {
					segs.remove(segs.size() - 1);
				}
			} else if (parts[i].length() > 0 && !parts[i].equals(".")) {
				segs.add(parts[i]);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segs.size(); i++) {
			sb.append("/").append(segs.get(i));
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	public java.io.File getCanonicalFile() throws IOException {
		return new File(getCanonicalPath());
	}

	public URI toURI() {
		try {
			return new URI("v", null, getAbsolutePath(), null);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	public URL toURL() throws MalformedURLException {
		return toURI().toURL();
	}

	/**
	 * The name, or "/" for the root: trees and lists show files by this.
	 */
	public String toString() {
		return getName().length() == 0 ? "/" : getName();
	}

	public String getContent() {
		return getIFile().getContent();
	}

	public boolean setContent(String content) {
		return writable() && getIFile().setContent(content);
	}

	public InputStream getInputStream() {
		return getIFile().getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		if (!writable()) {
			throw new IOException("Read-only file system: " + getPath());
		}
		return getIFile().getOutputStream();
	}

	/**
	 * The extension without the dot, or null.
	 */
	public String getExt() {
		int idx = getName().lastIndexOf('.');
		return idx > 0 ? getName().substring(idx + 1) : null;
	}

	/**
	 * Creates the destination, then copies this file's content into it. A directory's listing is
	 * taken first, then the destination is made and each listed entry is copied into it.
	 */
	public boolean copy(java.io.File dest) throws IOException {
		File d = new File(dest.getAbsolutePath());
		if (isDirectory()) {
			String[] names = list();
			boolean ok = d.mkdir();
			for (int i = 0; ok && names != null && i < names.length; i++) {
				ok = new File(this, names[i]).copy(new File(d, names[i]));
			}
			return ok;
		}
		d.createNewFile();
		return getIFile().copy(d.toURI());
	}

	/**
	 * A local temporary copy of this file, for classes that need a host file.
	 */
	public java.io.File replicate() throws IOException {
		checkReadable();
		java.io.File tmp = java.io.File.createTempFile("vfs", getExt() == null ? null : "." + getExt());
		if (!getIFile().setOutputStream(new java.io.FileOutputStream(tmp))) {
			tmp.delete();
			throw new IOException("Cannot copy " + getPath());
		}
		return tmp;
	}

	public void checkReadable() throws FileNotFoundException {
		if (!exists() || !canRead()) {
			throw new FileNotFoundException(getPath());
		}
	}
}
