package jvs.vfs;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jvs.vfs.util.Log;

import x.java.io.File;

/**
 * The mount table. Each VFS path resolves to the file implementation of the longest mount point
 * that contains it. Booting mounts "/" read-write on the host folder named by the system
 * property jvs.root (default "vfs" in the working directory), then each entry of /etc/fstab.
 */
public class FileSystem {
	private static final String VERSION = "1.0";
	private static final String HANDLER_PKGS = "java.protocol.handler.pkgs";

	private static FileSystem instance = null;

	private Properties fsmap = new Properties();
	private Map mountpoints = new Hashtable();
	private long uptime = System.currentTimeMillis();
	private VfsClassLoader classLoader = null;

	private FileSystem() {
		fsmap.setProperty("file", "jvs.vfs.local.LocalFileImpl");
		fsmap.setProperty("ftp", "jvs.vfs.ftp.FtpFileImpl");
		fsmap.setProperty("proc", "jvs.vfs.proc.ProcFileImpl");
		fsmap.setProperty("resource", "jvs.vfs.resource.ResourceFileImpl");
	}

	/**
	 * The instance is published before booting, so the v: reads of the boot find it.
	 */
	public static synchronized FileSystem getFileSystem() {
		if (instance == null) {
			instance = new FileSystem();
			instance.boot();
		}
		return instance;
	}

	private void boot() {
		String pkgs = System.getProperty(HANDLER_PKGS);
		System.setProperty(HANDLER_PKGS, pkgs == null ? "x.java.net.protocol" : pkgs + "|x.java.net.protocol");
		java.io.File root = new java.io.File(System.getProperty("jvs.root", "vfs")).getAbsoluteFile();
		mount("/", root.toURI(), "rw");
		Fstab fstab = Fstab.parse("v:/etc/fstab");
		for (int i = 0; fstab != null && i < fstab.size(); i++) {
			Fstab.Entry e = (Fstab.Entry) fstab.get(i);
			try {
				mount(e.getMountpoint(), e.getUri(), e.getOptions());
			} catch (Exception ex) {
				Log.log(Log.ERROR, this, ex);
			}
		}
	}

	public Properties getFsmap() {
		return fsmap;
	}

	public Map getMountpoints() {
		return mountpoints;
	}

	public long getUptime() {
		return uptime;
	}

	public String getVersion() {
		return VERSION;
	}

	public void mount(String mountpoint, URI uri, String options) {
		if (uri.getScheme() == null || fsmap.getProperty(uri.getScheme()) == null) {
			throw new IllegalArgumentException("Unknown file system: " + uri);
		}
		String mp = new File(mountpoint).getAbsolutePath();
		mountpoints.put(mp, new Fstab.Entry(mp, uri, options));
	}

	public void unmount(String mountpoint) {
		mountpoints.remove(new File(mountpoint).getAbsolutePath());
	}

	/**
	 * The entry of the longest mount point that is the path itself or one of its parents.
	 */
	public Fstab.Entry getMount(String path) {
		Fstab.Entry found = null;
		synchronized (mountpoints) {
			for (Iterator it = mountpoints.values().iterator(); it.hasNext();) {
				Fstab.Entry e = (Fstab.Entry) it.next();
				String mp = e.getMountpoint();
				boolean inside = path.equals(mp) || mp.equals("/") || path.startsWith(mp + "/");
				if (inside && (found == null || mp.length() > found.getMountpoint().length())) {
					found = e;
				}
			}
		}
		return found;
	}

	/**
	 * Target of a path: the mount's URI with the rest of the path appended to its path.
	 */
	public URI getTarget(File f) throws Exception {
		String path = f.getAbsolutePath();
		Fstab.Entry e = getMount(path);
		URI mu = e.getUri();
		String rest = e.getMountpoint().equals("/") ? path : path.substring(e.getMountpoint().length());
		String base = mu.getPath() == null ? "" : mu.getPath();
		if (base.endsWith("/") && rest.startsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String p = base + rest;
		return new URI(mu.getScheme(), mu.getUserInfo(), mu.getHost(), mu.getPort(),
				p.length() == 0 ? "/" : p, null, null);
	}

	public IFile createIFile(File f) throws Exception {
		URI target = getTarget(f);
		Class c = Class.forName(fsmap.getProperty(target.getScheme()));
		return (IFile) c.getConstructor(new Class[] { URI.class }).newInstance(new Object[] { target });
	}

	public boolean isRoot(File f) {
		return f.getAbsolutePath().equals("/");
	}

	public boolean isMountPoint(File f) {
		return !isRoot(f) && mountpoints.containsKey(f.getAbsolutePath());
	}

	public File getRoot() {
		return new File("/");
	}

	public File getHomeDirectory() {
		return new File(x.java.lang.System.getProperty("user.home"));
	}

	public File getDefaultDirectory() {
		return new File(x.java.lang.System.getProperty("user.dir"));
	}

	public File[] listRoots() {
		return new File[] { getRoot() };
	}

	/**
	 * One loader over the v: URLs of the class path of x.java.lang.System.
	 */
	public synchronized ClassLoader getVfsClassLoader() {
		if (classLoader == null) {
			String sep = x.java.lang.System.getProperty("path.separator");
			String[] paths = x.java.lang.System.getProperty("java.class.path").split(sep);
			List urls = new ArrayList();
			for (int i = 0; i < paths.length; i++) {
				try {
					urls.add(new URL("v:" + new File(paths[i]).getAbsolutePath() + (paths[i].endsWith("/") ? "/" : "")));
				} catch (Exception e) {
					Log.log(Log.ERROR, this, e);
				}
			}
			classLoader = new VfsClassLoader(urls);
		}
		return classLoader;
	}
}
