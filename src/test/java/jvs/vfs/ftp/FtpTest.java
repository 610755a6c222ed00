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
		for (int i = 0; i < 50 && !new Ftp("127.0.0.1", port).login("guest", "x"); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void clientSession() throws Exception {
		TestRoot.write("/home/guest/ftp/a.txt", "alpha");
		Ftp ftp = new Ftp("127.0.0.1", port);
		assertTrue(ftp.login("guest", "x"));
		assertEquals("/", ftp.pwd());
		assertTrue(ftp.cd("guest/ftp"));
		assertEquals("/guest/ftp", ftp.pwd());
		assertFalse(ftp.cd("/nowhere"));
		assertTrue(ftp.binary());

		byte[] data = { 0, 1, 2, (byte) 255, 13, 10 };
		assertTrue(ftp.put(new ByteArrayInputStream(data), "b.bin"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(ftp.get("/guest/ftp/b.bin", got));
		assertArrayEquals(data, got.toByteArray());
		assertEquals(Arrays.asList("a.txt", "b.bin"), Arrays.asList(ftp.ls("/guest/ftp")));
		assertEquals(2, ftp.dir("").length);
		assertEquals(6, ftp.size("/guest/ftp/b.bin"));
		assertTrue(Math.abs(ftp.date("/guest/ftp/a.txt") - System.currentTimeMillis()) < 2 * 86400000L);
		assertTrue(ftp.exists("/guest/ftp/a.txt"));
		assertFalse(ftp.exists("/guest/ftp/none"));
		assertNull(ftp.dir("/guest/ftp/none"));

		try (OutputStream out = ftp.getOutputStream("/guest/ftp/c.txt")) {
			out.write("streamed".getBytes());
		}
		Thread.sleep(200);
		try (InputStream in = ftp.getInputStream("/guest/ftp/c.txt")) {
			assertEquals("streamed", new String(in.readAllBytes()));
		}
		Thread.sleep(200);

		assertTrue(ftp.mkdir("/guest/ftp/sub"));
		assertTrue(new File("/home/guest/ftp/sub").isDirectory());
		assertTrue(ftp.rmdir("sub"));
		assertTrue(ftp.delete("/guest/ftp/b.bin"));
		assertFalse(new File("/home/guest/ftp/b.bin").exists());
		assertFalse(ftp.rename("a.txt", "z.txt"));
		assertFalse(ftp.delete("/../etc/fstab"));
		assertTrue(ftp.system());
	}

	@Test
	public void mountedServerThroughFile() throws Exception {
		TestRoot.write("/home/guest/remote/r.txt", "remote");
		TestRoot.write("/mnt/ftp/placeholder", "");
		FileSystem.getFileSystem().mount("/mnt/ftp", new URI("ftp://guest:x@127.0.0.1:" + port + "/guest/remote"), "rw");
		try {
			File dir = new File("/mnt/ftp");
			assertTrue(dir.isDirectory());
			assertEquals("[r.txt]", Arrays.toString(dir.listFiles()));
			File r = new File(dir, "r.txt");
			assertEquals("remote", r.getContent());
			assertTrue(r.setContent("changed"));
			Thread.sleep(200);
			assertEquals("changed", new File("/home/guest/remote/r.txt").getContent());

			File n = new File(dir, "new.txt");
			assertTrue(n.createNewFile());
			assertTrue(new File("/home/guest/remote/new.txt").exists());
			File sub = new File(dir, "sub");
			assertTrue(sub.mkdir());
			assertTrue(new File("/home/guest/remote/sub").isDirectory());
			assertTrue(n.delete());
			assertTrue(sub.delete());
			assertEquals("[r.txt]", Arrays.toString(dir.listFiles()));
		} finally {
			FileSystem.getFileSystem().unmount("/mnt/ftp");
		}
	}
}
