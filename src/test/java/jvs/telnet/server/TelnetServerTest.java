/*
 * Starts a telnet server on a free port and drives one BeanShell session over a socket, reading
 * character by character until an expected prompt or output has arrived.
 */
package jvs.telnet.server;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;

import jvs.vfs.ftp.FtpTest;

public class TelnetServerTest {
	private static String readUntil(InputStream in, String end) throws Exception {
		StringBuilder sb = new StringBuilder();
		while (!sb.toString().endsWith(end)) {
			int c = in.read();
			// End of stream also stops the loop, so a closed connection returns the text read so
			// far.
			if (c < 0) {
				break;
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	@Test
	public void evaluatesStatements() throws Exception {
		int port = FtpTest.freePort();
		// main is called on the test thread, so the connect below relies on it returning with the
		// server already listening.
		TelnetServer.main(new String[] { "-port", "" + port });
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			assertTrue(readUntil(in, "bsh % ").startsWith("BeanShell"));
			s.getOutputStream().write("int a = 6; print(a * 7);\n".getBytes());
			assertTrue(readUntil(in, "42\n").endsWith("bsh % 42\n"));
		}
	}
}
