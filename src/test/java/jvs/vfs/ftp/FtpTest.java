/*
 * Runs two FTP servers over the VFS on daemon threads, one rooted at /home and one at /etc, and
 * tests them from the Ftp client. It covers a whole session of navigation, binary transfer,
 * listing, streams and file commands, a server that drops the connection at once, and FTP URIs
 * mounted into the VFS and used through File. freePort is also used by the HTTP and telnet tests.
 */
package jvs.vfs.ftp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import jvs.ftp.server.FtpServer;
import jvs.vfs.FileSystem;
import jvs.vfs.TestRoot;

import x.java.io.File;

public class FtpTest {
	private static int port;
	private static int etcPort;

	/**
	 * Binds port 0 so the system picks a free port, then releases it at once so the caller can
	 * hand the number to a server.
	 */
	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		TestRoot.init();
		port = freePort();
		Thread t = new Thread(() -> FtpServer.main(new String[] { "-port", "" + port, "-root", "/home" }));
		t.setDaemon(true);
		t.start();
		etcPort = freePort();
		Thread etc = new Thread(() -> FtpServer.main(new String[] { "-port", "" + etcPort, "-root", "/etc" }));
		etc.setDaemon(true);
		etc.start();
		// Tries a login up to 50 times, 100 ms apart (about five seconds), until the /home server
		// answers. The /etc server is not waited for.
		for (int i = 0; i < 50 && !new Ftp("127.0.0.1", port).login("guest", "x"); i++) {
			Thread.sleep(100);
		}
	}

	@Test(timeout = 30000)
	public void clientSession() throws Exception {
		TestRoot.write("/home/guest/ftp/a.txt", "alpha");
		Ftp ftp = new Ftp("127.0.0.1", port);
		assertTrue(ftp.login("guest", "x"));
		// The session starts at the server root, so /home appears as /.
		assertEquals("/", ftp.pwd());
		assertTrue(ftp.cd("guest/ftp"));
		assertEquals("/guest/ftp", ftp.pwd());
		assertFalse(ftp.cd("/nowhere"));
		assertTrue(ftp.binary());

		// An ASCII transfer would rewrite CR and LF, so the byte-exact round trip shows that
		// binary mode is in effect.
		byte[] data = { 0, 1, 2, (byte) 255, 13, 10 };
		assertTrue(ftp.put(new ByteArrayInputStream(data), "b.bin"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(ftp.get("/guest/ftp/b.bin", got));
		assertArrayEquals(data, got.toByteArray());
		assertEquals(Arrays.asList("a.txt", "b.bin"), Arrays.asList(ftp.ls("/guest/ftp")));
		// An empty path lists the current folder, /guest/ftp, which holds two files at this point.
		assertEquals(2, ftp.dir("").length);
		assertEquals(6, ftp.size("/guest/ftp/b.bin"));
		// The modification date only has to fall within two days of the local clock.
		assertTrue(Math.abs(ftp.date("/guest/ftp/a.txt") - System.currentTimeMillis()) < 2 * 86400000L);
		assertTrue(ftp.exists("/guest/ftp/a.txt"));
		assertFalse(ftp.exists("/guest/ftp/none"));
		// For a missing path, dir returns null, not an empty array.
		assertNull(ftp.dir("/guest/ftp/none"));

		try (OutputStream out = ftp.getOutputStream("/guest/ftp/c.txt")) {
			out.write("streamed".getBytes());
		}
		try (InputStream in = ftp.getInputStream("/guest/ftp/c.txt")) {
			assertEquals("streamed", new String(in.readAllBytes()));
		}

		assertTrue(ftp.mkdir("/guest/ftp/sub"));
		assertTrue(new File("/home/guest/ftp/sub").isDirectory());
		assertTrue(ftp.rmdir("sub"));
		assertTrue(ftp.delete("/guest/ftp/b.bin"));
		assertFalse(new File("/home/guest/ftp/b.bin").exists());
		assertFalse(ftp.rename("a.txt", "z.txt"));
		// A path that climbs above /home cannot reach /etc/fstab.
		assertFalse(ftp.delete("/../etc/fstab"));
		assertTrue(ftp.system());
		assertFalse(ftp.abort());
		assertEquals("/guest/ftp", ftp.pwd());
		// After logout, a new login starts again at the root, not in the last folder.
		ftp.logout();
		assertTrue(ftp.login("guest", "x"));
		assertEquals("/", ftp.pwd());
	}

	@Test(timeout = 10000)
	public void controlConnectionClosedByServer() throws Exception {
		// A fake server accepts each connection and closes it at once. Login must report false
		// instead of hanging, within the 10-second timeout.
		try (ServerSocket s = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try {
					while (true) {
						s.accept().close();
					}
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
			assertFalse(new Ftp("127.0.0.1", s.getLocalPort()).login("guest", "x"));
		}
	}

	@Test(timeout = 30000)
	public void mountedServerThroughFile() throws Exception {
		TestRoot.write("/home/guest/remote dir/r.txt", "remote");
		// The mount points are made on the host with a placeholder file, which the FTP mount then
		// hides, as the listing below shows.
		TestRoot.write("/mnt/ftp/placeholder", "");
		TestRoot.write("/mnt/etc/placeholder", "");
		// User, password, host, port and a percent-encoded path all go in the URI; %20 names the
		// folder "remote dir".
		FileSystem.getFileSystem().mount("/mnt/ftp", new URI("ftp://guest:x@127.0.0.1:" + port + "/guest/remote%20dir"), "rw");
		// A second, read-only mount without user info, onto the /etc server.
		FileSystem.getFileSystem().mount("/mnt/etc", new URI("ftp://127.0.0.1:" + etcPort + "/"), "r");
		try {
			File dir = new File("/mnt/ftp");
			assertTrue(dir.isDirectory());
			assertEquals("[r.txt]", Arrays.toString(dir.listFiles()));
			File r = new File(dir, "r.txt");
			assertEquals(6, r.length());
			assertFalse(new File(dir, "none.txt").isFile());
			// Repeated reads and existence checks over the same mount must keep giving the same
			// answers.
			for (int i = 0; i < 20; i++) {
				assertEquals("remote", r.getContent());
				assertFalse(new File(dir, "none.txt").exists());
			}
			assertTrue(Arrays.asList(new File("/mnt/etc").list()).contains("fstab"));
			assertTrue(r.setContent("changed"));
			Thread.sleep(200);
			// Reads the host copy directly, bypassing the mount, to see that the upload arrived.
			assertEquals("changed", new File("/home/guest/remote dir/r.txt").getContent());

			File n = new File(dir, "new.txt");
			assertTrue(n.createNewFile());
			assertTrue(new File("/home/guest/remote dir/new.txt").exists());
			File sub = new File(dir, "sub");
			assertTrue(sub.mkdir());
			assertTrue(new File("/home/guest/remote dir/sub").isDirectory());
			assertTrue(n.delete());
			assertTrue(sub.delete());
			// With both new entries deleted, the listing is back to r.txt alone.
			assertEquals("[r.txt]", Arrays.toString(dir.listFiles()));
		} finally {
			FileSystem.getFileSystem().unmount("/mnt/ftp");
			FileSystem.getFileSystem().unmount("/mnt/etc");
		}
	}
}
