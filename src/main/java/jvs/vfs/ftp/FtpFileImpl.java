/*
 * Carries out file operations for an ftp URI by running FTP commands on the URI's path. Each
 * method gets a logged-in Ftp from get, which caches one session per thread for each raw authority
 * (user info, host and port). Calls from the same thread on the same authority therefore share one
 * connection and its working directory. IOExceptions are printed and turned into false, null, 0 or
 * -1.
 */
package jvs.vfs.ftp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import jvs.vfs.IFileBaseImpl;

/**
 * FTP 文件实现
 *
 */
public class FtpFileImpl extends IFileBaseImpl {

	/**
	 * @param uri
	 */
	public FtpFileImpl(URI uri) {
		super(uri);
	}

	/**
	 * Uploads an empty stream to the path, and returns false if the path already exists.
	 */
	public boolean create() {
		try {
			Ftp ftp = get();
			if (exists()) return false;

			return ftp.put(new ByteArrayInputStream("".getBytes()), uri.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean delete() {
		try {
			Ftp ftp = get();
			// Directories are detected with cd, so the check also moves the session's working
			// directory.
			if (this.isDirectory())
				return ftp.rmdir(this.uri.getPath());
			else
				return ftp.delete(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean exists() {
		try {
			Ftp ftp = get();
			return ftp.exists(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public InputStream getInputStream() {
	    InputStream is = null;
		try {
			Ftp ftp = get();
			is = ftp.getInputStream(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	public long getLastModified() {
		try {
			Ftp ftp = get();
			return ftp.date(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return 0l;
		}
	}

	public long getLength() {
		try {
			Ftp ftp = get();
			return ftp.size(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return -1l;
		}
	}

	public OutputStream getOutputStream() {
	    OutputStream os = null;
		try {
			Ftp ftp = get();
			os = ftp.getOutputStream(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os;
	}

	/**
	 * A path counts as a directory when CWD to it succeeds, which leaves the shared session inside
	 * it.
	 */
	public boolean isDirectory() {
		try {
			Ftp ftp = get();
			return ftp.cd(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isFile() {
		return exists() && !isDirectory();
	}

	/**
	 * 返回指定目录下的文件列表
	 */
	public String[] list() {
	    String[] list = null;
		try {
			Ftp ftp = get();
			if (!this.isDirectory()) return null;
		    list = ftp.ls(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	public boolean mkdir() {
		try {
			Ftp ftp = get();
			return ftp.mkdir(this.uri.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean move(URI dest) {
 	    // Only ftp destinations are handled; the rename uses the destination's path on this file's
 	    // session, and the destination's host is not used.
 	    if (dest.getScheme().equalsIgnoreCase("ftp")) {
 			try {
 				Ftp ftp = get();
				return ftp.rename(this.uri.getPath(), dest.getPath());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
 	    }
		return false;
	}

	/**
	 * Ftp 连接类型安全存储类：每个线程按用户、主机和端口各存一个连接
	 *
	 */
	private static class FtpThreadLocal extends ThreadLocal {
		/**
		 * Each thread starts with its own empty map of sessions.
		 */
		public Object initialValue() {
			return new HashMap();
		}
	}

	private static FtpThreadLocal ftl = new FtpThreadLocal();

	/**
	 * 取得 Ftp 连接
	 * @return
	 * @throws IOException
	 */
	private synchronized Ftp get() throws IOException {
		Map ftps = (Map) ftl.get();
		// The key is the raw authority, so different user info on the same host and port gets its
		// own session.
		Ftp ftp = (Ftp) ftps.get(this.uri.getRawAuthority());

		if (ftp == null) {
			String host = this.uri.getHost();
			int port = this.uri.getPort();
			if (port == -1) port = 21;
			String path = this.uri.getPath();
			// 没有用户信息时匿名登录；没有冒号时密码为空
			String info = this.uri.getUserInfo() == null ? "anonymous" : this.uri.getUserInfo();
			// "u:p" gives user u and password p, and a value without a colon gets one appended so
			// the split below always finds it.
			if (info.indexOf(":") < 0) info += ":";
			int idx = info.indexOf(":");
			String user = info.substring(0, idx);
			String pass = info.substring(idx+1);
			if (path == null || path.length() == 0) {
				path = "/";
			}

			// Ftp's constructor connects and reads the greeting, and login then sends USER and, if
			// the server asks, PASS.
			ftp = new Ftp(host, port);
			ftp.login(user, pass);

			ftps.put(this.uri.getRawAuthority(), ftp);
		}

		return ftp;
	}
}
