package jvs.ftp.server;

import java.net.ServerSocket;
import java.net.Socket;

import jvs.vfs.FileSystem;

/**
 * FTP server of the VFS: each connection gets a PI thread serving the files below root.
 */
public class FtpServer {

	public static void main(String argv[]) {
		int port = 21;
		String root = "/";
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].equals("-port")) {
				port = Integer.parseInt(argv[++i]);
			} else if (argv[i].equals("-root")) {
				root = argv[++i];
			}
		}
		new FtpServer(port, root);
	}

	private int port;
	private String root;

	public FtpServer(int port, String root) {
		this.port = port;
		this.root = root;
		doit();
	}

	/**
	 * Serves until the socket fails; a port that cannot be had is reported and the JVM goes on.
	 */
	private void doit() {
		ServerSocket ss = null;
		try {
			ss = new ServerSocket(port);
		} catch (Exception e) {
			System.err.println("FTP Server: port " + port + ": " + e.getMessage());
			return;
		}
		System.out.println("JAVA FTP Server. Port: " + port + " Root: " + root);
		// Booting the VFS registers the v: URLs that RETR reads through.
		FileSystem.getFileSystem();
		try {
			while (true) {
				Socket s = ss.accept();
				new Thread(new PI(s, root)).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
