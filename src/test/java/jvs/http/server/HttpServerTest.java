/*
 * Starts one HTTP server on a free port, serving the VFS /home folder, and checks its raw replies
 * over plain sockets. It covers the status lines for a found file, a missing file, a path that
 * climbs out of the root and an unsupported method. It also checks that a request line sent only
 * in part gets the connection closed.
 */
package jvs.http.server;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import jvs.vfs.TestRoot;
import jvs.vfs.ftp.FtpTest;

public class HttpServerTest {
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		TestRoot.init();
		TestRoot.write("/home/guest/page.html", "<p>hi</p>");
		port = FtpTest.freePort();
		// The server runs on a daemon thread so it cannot keep the JVM alive. The fixed
		// half-second sleep is the only wait for it to start listening.
		Thread t = new Thread(() -> HttpServer.main(new String[] { "-port", "" + port, "-root", "/home" }));
		t.setDaemon(true);
		t.start();
		Thread.sleep(500);
	}

	private String request(String line) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			OutputStream out = s.getOutputStream();
			// Adds a Host header and the blank line that ends the headers. The reply is then read
			// until the server closes the socket, so each expected reply ends there.
			out.write((line + "\r\nHost: localhost\r\n\r\n").getBytes());
			out.flush();
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void answers() throws Exception {
		assertEquals("HTTP/1.0 200 OK\r\nContent-Length: 9\r\nConnection: close\r\n\r\n<p>hi</p>",
				request("GET /guest/page.html HTTP/1.0"));
		assertEquals("HTTP/1.0 404 Not Found\r\n\r\n", request("GET /guest/none.html HTTP/1.0"));
		// A path that climbs above the served root is answered with 403 instead of being resolved.
		assertEquals("HTTP/1.0 403 Forbidden\r\n\r\n", request("GET /../etc/fstab HTTP/1.0"));
		assertEquals("HTTP/1.0 501 Not Implemented\r\n\r\n", request("DELETE /guest/page.html HTTP/1.0"));
	}

	@Test
	public void unfinishedRequestLineIsClosed() throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.getOutputStream().write("GET /guest/page.html".getBytes());
			s.shutdownOutput();
			s.setSoTimeout(5000);
			// -1 means the server closed without replying. The 5-second timeout turns a hang into
			// a failed test.
			assertEquals(-1, s.getInputStream().read());
		}
	}
}
