/*
 * Serves files over HTTP from a root directory: a blocking accept loop hands each connection to a
 * new thread running PI, which parses one request with Request and answers through the static
 * writers of Response. Only GET is served, and any other method gets 501. A GET whose URI has a
 * ".." segment gets 403; otherwise the URI is appended to the root and the file is sent with 200
 * and its length, or 404 if it does not exist. Each connection carries one request and is then
 * closed, and every reply uses an HTTP/1.0 status line.
 */
package jvs.http.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import x.java.io.File;

/**
 * Minimal HTTP server that serves files below a root directory.
 */
public class HttpServer {

	/**
	 * Reads optional "-port N" and "-root DIR" pairs in any order and ignores other arguments, so
	 * "-root /srv -port 8080" serves /srv on port 8080, while no arguments give port 80 and root
	 * "/".
	 */
	public static void main(String argv[]) {
		int port = 80;
		String root = "/";
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].equals("-port")) {
				port = Integer.parseInt(argv[++i]);
			} else if (argv[i].equals("-root")) {
				root = argv[++i];
			}
		}
		new HttpServer(port, root);
	}

	/**
	 * Static, so it counts servers bound in this JVM; it rises once per doit call, after the
	 * socket binds.
	 */
	private static int serverId = 0;
	private int instanceId = 0;

	private int port;
	private String root;

	/**
	 * Never returns normally: doit loops on accept forever and ends the process through
	 * System.exit if binding or accepting fails.
	 */
	public HttpServer(int port, String root) {
		this.port = port;
		this.root = root;
		doit();
	}

	private void doit() {
		ServerSocket ss = null;
		try {
			ss = new ServerSocket(port);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		serverId++;

		try {
			while (true) {
				// instanceId is incremented before accept, so the banner shows the number the next
				// connection gets: the first pass prints serverId:1, and the first accepted socket
				// is handed instanceId 1.
				System.out.println("JAVA HTTP Server by Jan Novak. [" + serverId + ":" + ++instanceId + "]");
				System.out.println("Port: " + port);
				System.out.println("Root: " + root);
				Socket s = ss.accept();
				PI pi = new PI(s, root, serverId, instanceId);
				new Thread(pi).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	class PI implements Runnable {
		private Socket sock = null;
		private InputStream in = null;
		private OutputStream out = null;
		private String request = null;
		private String header = null;
		private String host;
		private int port;
		private String root;
		private int instanceId = 0;
		private int serverId = 0;

		public PI(Socket sock, String root, int serverId, int instanceId) {
			this.sock = sock;
			this.root = root;
			this.serverId = serverId;
			this.instanceId = instanceId;
		}

		public void run() {
			try {
				in = sock.getInputStream();
				out = sock.getOutputStream();

				InetAddress inet = sock.getInetAddress();
				InetAddress.getLocalHost();
				this.host = inet.getHostAddress();

				Request r = new Request(in);
				// parseRequest upper-cases the method, so "get" is served too.
				if (r.method.equals("GET")) {
					get(r);
				} else {
					Response.ni(out);
				}

				System.out.println("closing socket");
				in.close();
				out.close();
				sock.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Releases the socket even when parsing or writing threw; closing an already
				// closed socket has no effect.
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}

		private void get(Request r) {
			System.out.println("got request: ");
			System.out.println(r.method);
			System.out.println(r.request_uri);
			System.out.println(r.http_version);

			// Tokens are split on both slash and backslash, so "/a/../b" and "/a\..\b" are
			// refused, while "/a..b" passes because its token is "a..b".
			if (hasParentSegment(r.request_uri)) {
				Response.forbidden(out);
				return;
			}

			// With root "/srv" and URI "/index.html" this gives "/srv/index.html"; the default
			// root "/" gives "//index.html".
			String pathname = root + r.request_uri;
			System.out.println(pathname);
			Response.file(out, pathname);
		}

		private boolean hasParentSegment(String uri) {
			StringTokenizer st = new StringTokenizer(uri, "/\\");
			while (st.hasMoreTokens()) {
				if (st.nextToken().equals("..")) {
					return true;
				}
			}
			return false;
		}
	}

	class Request {
		private InputStream is;
		public String method;
		public String request_uri;
		public String http_version;

		/**
		 * Reads one CRLF-terminated line, without the terminator; null at the end of the stream
		 * or on a read error.
		 */
		private String readLine() {
			byte b[] = new byte[1];
			StringBuffer sb = new StringBuffer();
			while (true) {
				try {
					if (is.read(b) == -1) {
						return null;
					}
					// A CR ends the line only when the next byte is LF; otherwise the CR is kept
					// and the following byte appended, so "a\rb\r\n" yields "a\rb".
					if (b[0] == '\r') {
						if (is.read(b) == -1) {
							return null;
						}
						
						if (b[0] == '\n') {
							break;
						} else {
							sb.append("\r");
						}
					}
					sb.append(new String(b));
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			System.out.println("|" + sb.toString() + "|");

			return sb.toString();
		}

		public Request(InputStream is) {
			this.is = new BufferedInputStream(is);
			String rl = readLine();
			parseRequest(rl);
			
			Vector headers = new Vector();
			String line = "";
			int i = 0;
			// Stops at the empty line that ends the header block, or at end of stream; any body is
			// left unread.
			while ((line = readLine()) != null && line.length() != 0) {
				if (line.charAt(0) == '\t' || line.charAt(0) == ' ') {
					// continuation line: join with the previous header
					headers.insertElementAt(headers.elementAt(i - 1) + line, i - 1);
				} else {
					headers.insertElementAt(line, i++);
				}
			}
		}

		private void parseRequest(String rl) {
			System.out.println("Request Line: |" + rl + "|");
			// Splits on whitespace and expects at least three tokens: "GET /a.html HTTP/1.0" gives
			// method GET, URI "/a.html" and version "HTTP/1.0"; extra tokens are ignored.
			StringTokenizer st = new StringTokenizer(rl);
			String[] r = new String[st.countTokens()];
			for (int i = 0; st.hasMoreTokens(); i++) {
				r[i] = st.nextToken();
			}
			method = r[0].trim().toUpperCase();
			request_uri = r[1];
			http_version = r[2];
		}
	}

	static class Response {
		private static final String CODE200 = "200 OK";
		private static final String CODE201 = "201 Created";
		private static final String CODE202 = "202 Accepted";
		private static final String CODE204 = "204 No Content";
		private static final String CODE301 = "301 Moved Permanently";
		private static final String CODE302 = "302 Moved Temporarily";
		private static final String CODE304 = "304 Not Modified";
		private static final String CODE400 = "400 Bad Request";
		private static final String CODE401 = "401 Unauthorized";
		private static final String CODE403 = "403 Forbidden";
		private static final String CODE404 = "404 Not Found";
		private static final String CODE500 = "500 Internal Server Error";
		private static final String CODE501 = "501 Not Implemented";
		private static final String CODE502 = "502 Bad Gateway";
		private static final String CODE503 = "503 Service Unavailable";

		static void ni(OutputStream out) {
			PrintStream o = new PrintStream(out);
			o.print("HTTP/1.0 " + CODE501 + "\r\n");
			o.print("\r\n");
			o.flush();
		}

		static void forbidden(OutputStream out) {
			PrintStream o = new PrintStream(out);
			o.print("HTTP/1.0 " + CODE403 + "\r\n");
			o.print("\r\n");
			o.flush();
		}

		static void file(OutputStream out, String pathname) {
			PrintStream o = new PrintStream(out);
			File f = new File(pathname);
			if (!f.exists()) {
				o.print("HTTP/1.0 " + CODE404 + "\r\n");
				o.print("\r\n");
				o.flush();
				return;
			}

			o.print("HTTP/1.0 " + CODE200 + "\r\n");
			o.print("Content-Length: " + f.length() + "\r\n");
			o.print("Connection: close" + "\r\n\r\n");
			// The header text must be flushed from the PrintStream before file bytes are written
			// straight to out, or the body could go out ahead of it.
			o.flush();

			try (InputStream rf = f.getInputStream()) {
				byte b[] = new byte[1024];
				int amount;
				while ((amount = rf.read(b)) != -1) {
					out.write(b, 0, amount);
				}
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
