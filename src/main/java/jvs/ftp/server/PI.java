/*
 * Serves one FTP control connection: run reads CRLF-terminated command lines from the socket,
 * takes the first four characters as the verb and dispatches to a handler that answers with a
 * numeric status line. Client paths are resolved against the working directory, or against the
 * canonical root when they begin with "/", and the handlers that touch files or directories check
 * inRoot first. Transfers use active mode only: PORT stores the client's host and port, and RETR,
 * STOR, LIST and NLST each open a fresh socket to that address. The working directory, user and
 * data address live in fields shared by all commands of the session.
 */
package jvs.ftp.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import x.java.io.File;

/*
 * Protocol Interpreter
 */
public class PI implements Runnable {
	private Socket sock  = null;
	private BufferedReader in = null;
	private BufferedWriter out = null;
	private String request = null;
	private String command = null;
	/**
	 * Data connection target; run first sets host to the client's address, and port stays 0 until
	 * a PORT command arrives.
	 */
	private String host;
	private int port;
	private String user = "anonymous";
	private String password = null;
	private char type = 'I';
	private char mode = 'S';
	/**
	 * Canonical form of the root passed in; it stays null if canonicalization fails, and then
	 * inRoot rejects every path.
	 */
	private String root = null;
	/**
	 * Replaced by the constructor.
	 */
	private File cwd = new File("jcr:/");
	private String pathname = null;
    private static final String CODE150 = "150 File status okay, about to open data connection.";
    private static final String CODE200 = "200 Command okay.";
    private static final String CODE202 = "202 Command not implemented, superfluous at this site.";
    private static final String CODE215 = "215 UNIX bogus.";
    private static final String CODE220 = "220 Service ready for new user. [Java FTP Server 1.0]";
    private static final String CODE221 = "221 Service closing control connection.";
    private static final String CODE226 = "226 Closing data connection.";
    private static final String CODE230 = "230 User logged in, proceed.";
    private static final String CODE250 = "250 Requested file action okay, completed.";
    private static final String CODE257 = "257 ";
    private static final String CODE331 = "331 User name okay, need password.";
    private static final String CODE502 = "502 Command not implemented.";
    private static final String CODE504 = "504 Command not implemented for that parameter.";
    private static final String CODE530 = "530 Not logged in.";
    private static final String CODE550 = "550 Requested action not taken.";	

	public PI(Socket sock, String root) {
		this.sock = sock;
		
		// If getCanonicalPath throws, the exception is swallowed and root remains null.
		try {
			this.root = new File(root).getCanonicalPath();			
		} catch(IOException e) {
		}
		// Built from the raw argument, not the canonical one; vpath and inRoot canonicalize before
		// they compare.
		cwd = new File(root);
	}

	/**
	 * Uses out, which only run creates, so every handler works only after run has opened the
	 * streams.
	 */
	private void reply(String msg) {
		try {
			out.write(msg+"\r\n");
			out.flush();
		} catch(IOException e) {
			e.printStackTrace();			
		}
	}
	
	@Override
	public void run() {
		try {
			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			
			InetAddress inet = sock.getInetAddress();
			InetAddress.getLocalHost();
			host = inet.getHostAddress();
			System.out.println("inet: "+host);
			
			reply(CODE220);
			
			while(true) {
				String line = in.readLine();
				// client closed the control connection
				if(line == null) {
					break;
				}
				// The trailing space keeps a bare three-letter verb at least four characters long.
				// For example, "PWD" becomes "PWD ", and substring(0,4) then yields "PWD " before
				// trimming.
				request = line+" ";
				System.out.println("Request: "+request);
				// Upper-casing lets lower-case verbs such as "cwd" match the branches below.
				command = request.substring(0,4).trim().toUpperCase();				
				System.out.println("Command: "+command);
				System.out.println("host: "+host);
				System.out.println("port: "+port);
				System.out.println("cwd: "+cwd);

				if(command.equals("USER")) {
					user();
				} else if(command.equals("PASS")) {
					pass();
                } else if(command.equals("ACCT")) {
                    niok();
                } else if(command.equals("CWD")) {
                    xcwd();
                } else if(command.equals("CDUP")) {
                    cdup();
                } else if(command.equals("SMNT")) {
                    ni();
                } else if(command.equals("REIN")) {
                    ni();
                } else if(command.equals("QUIT")) {
                    quit();
                    // The loop must stop here because quit has already closed the reader and the
                    // socket.
                    break;
                } else if(command.equals("PORT")) {
                    port();
                } else if(command.equals("PASV")) {
                    ni();
                } else if(command.equals("TYPE")) {
                    type();
                } else if(command.equals("STRU")) {
                    ni();
                } else if(command.equals("MODE")) {
                    mode();
                } else if(command.equals("RETR")) {
                    retr();
                } else if(command.equals("STOR")) {
                    stor();
                } else if(command.equals("STOU")) {
                    ni();
                } else if(command.equals("APPE")) {
                    ni();
                } else if(command.equals("ALLO")) {
                    ni();
                } else if(command.equals("REST")) {
                    ni();
                } else if(command.equals("RNFR")) {
                    ni();
                } else if(command.equals("RNTO")) {
                    ni();
                } else if(command.equals("ABOR")) {
                    ni();
                } else if(command.equals("DELE")) {
                    dele();
                } else if(command.equals("RMD") || command.equals("XRMD")) {
                    xrmd();
                } else if(command.equals("MKD") || command.equals("XMKD")) {
                    xmkd();
                } else if(command.equals("PWD") || command.equals("XPWD")) {
                	xpwd();
                } else if(command.equals("LIST")) {
                    list();
                } else if(command.equals("NLST")) {
                    nlst();
                } else if(command.equals("SITE")) {
                    ni();
                } else if(command.equals("SYST")) {
                    syst();
                } else if(command.equals("STAT")) {
                    ni();
                } else if(command.equals("HELP")) {
                    ni();
                } else if(command.equals("NOOP")) {
                    ni();                    
				} else {
					ni();
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}			
	}
	
	/*
	 * niok: reply CODE202, not implemented, unimportant especially for anonymous
	 */
	private void niok() {
		reply(CODE202);
	}

	/*
	 * ni: reply CODE502, not implemented
	 */
	private void ni() {
		reply(CODE502);
	}
	
	/*
	 * USER command
	 */
	private void user() {
		// Argument text starts after four characters. For "USER bob" it is " bob ", trimmed to
		// "bob"; for a three-letter verb like "CWD docs" the cut falls on the separator space.
		user = request.substring(4).trim();
		reply(CODE331); 
	}

	/*
	 * PASS command
	 */
	private void pass() {
		password = request.substring(4).trim();
		// The password is stored but never compared, so any PASS line receives 230.
		reply(CODE230); 
	}

	/*
	 * CWD command Change Working Directory
	 */
	private void xcwd() {
		String dir = request.substring(4).trim();
		File d;
		
		// A leading "/" means the path is relative to the root rather than to cwd.
		if(dir.startsWith("/")) {
			d = new File(root, dir);
		} else {
			d = new File(cwd, dir);			
		}
		
		String cp = null;
		
		try {
			cp = d.getCanonicalPath();	
		} catch(IOException e) {
			e.printStackTrace();			
		}
		// Make sure we stay inside root and that cwd is a directory
		if(cp == null || !inRoot(d) || !d.isDirectory()) {
			reply(CODE550);
			return;
		}
		// Storing the canonical path means later getParentFile and vpath calls see no "." or ".."
		// segments.
		cwd = new File(cp);
		reply(CODE250+" ["+vpath(cwd)+"]");
	}

	/*
	 * CDUP command Change to Parent Directory
	 */
	private void cdup() {
		File parent = (File)cwd.getParentFile();
		// At the root the parent lies outside it, so CDUP there replies 550.
		if(parent == null || !inRoot(parent)) {
			reply(CODE550);
			return;
		}
		cwd = parent;
		reply(CODE250+" ["+vpath(cwd)+"]");
	}

	/*
	 * QUIT command Terminate the FTP session
	 */
	private void quit() {
		reply(CODE221);
		try {
			in.close();
			out.close();
			sock.close();
		} catch(IOException e) {			
		}
	}

	/*
	 * PORT command Use this port to send/receive data
	 */	
	private void port() {
		// The argument has the form h1,h2,h3,h4,p1,p2, split on commas into six tokens.
		StringTokenizer st = new StringTokenizer(request.substring(4), ",");
		String token[] = new String[6];
		int i=0;
		while(st.hasMoreElements()) {
			token[i++] = st.nextToken().trim();
		}
		host = token[0]+"."+token[1]+"."+token[2]+"."+token[3];
		port = Integer.parseInt(token[4])*16*16+Integer.parseInt(token[5]);
		System.out.println("host: ["+host+"] port: ["+port+"]");
		reply(CODE200);
	}

	/*
	 * TYPE command Only I and A supported for now
	 */	
	private void type() {
		// Only the first letter counts, so "TYPE A N" is accepted as 'A'.
		char c = request.substring(4).trim().toUpperCase().charAt(0);
		if(c!='I' && c!='A') {
			reply(CODE504);
			return;
		}
		type = c;
		reply(CODE200);
	}

	/*
	 * MODE command Only S is implemented
	 */	
	private void mode() {
		char m = request.substring(4).trim().toUpperCase().charAt(0);
		if(m=='S') {
			mode = m;
			reply(CODE200);
		} else {
			reply(CODE504);
		}
	}
	
	/*
	 * RETR command Sends a copy of a file, for now no restart supported
	 */
	private void retr() {
		String file = request.substring(4).trim();
		File f;

		if(file.startsWith("/")) {
			f = new File(root, file);
		} else {
			f = new File(cwd, file);
		}
		if(!inRoot(f)) {
			reply(CODE550);
			return;
		}
		// The 150 reply goes out before the data socket is opened.
		reply(CODE150);
		
		try {
			InputStream is = f.toURL().openStream();
			// Connects to the address most recently set by PORT; this local sock shadows the
			// control socket field.
			Socket sock = new Socket(host, port);
			OutputStream os = sock.getOutputStream();
			
			int n;
			byte[] b = new byte[1024];
			while( (n = is.read(b)) != -1) {
				os.write(b, 0, n);				
			}
			
			// Closing the data stream gives the client end of file; 226 follows, and only then is
			// the source closed.
			os.close();
			reply(CODE226);

			is.close();
			sock.close();
		} catch(IOException e) {
			e.printStackTrace();
		}		
	}
	
	/*
	 * STOR command Receives a copy of a file, for now no restart supported
	 */
	private void stor() {
		String file = request.substring(4).trim();
		File f;

		if(file.startsWith("/")) {
			f = new File(root, file);
		} else {
			f = new File(cwd, file);
		}		
		if(!inRoot(f)) {
			reply(CODE550);
			return;
		}
		reply(CODE150);
		
		try {
			if(!f.exists()) {
				// A missing target is created as an empty file before its connection is opened for
				// writing.
				f.createNewFile();
			}
			URLConnection connection = f.toURL().openConnection();			
			OutputStream os = connection.getOutputStream();
			
			Socket sock = new Socket(host, port);
			InputStream is = sock.getInputStream();
			int n;
			byte[] b = new byte[1024];
			// Copies until the client closes its side of the data connection.
			while( (n = is.read(b)) != -1) {
				os.write(b, 0, n);				
			}
			
			is.close();
			reply(CODE226);

			os.close();
			sock.close();
		} catch(IOException e) {
			e.printStackTrace();
		}		
	}

	/*
	 * DELE command Delete a file
	 */
	private void dele() {
		String file = request.substring(4).trim();	
		File f	 = file.startsWith("/") ? new File(root, file) : new File(cwd, file);
		if(!inRoot(f)) {
			reply(CODE550);
			return;
		}

		// A false result from delete, for example for a missing file, becomes 550.
		boolean rv = f.delete();
		if(rv) {
			reply(CODE250);			
		} else {
			reply(CODE550);
		}
	}

	/*
	 * RMD command Remove a directory (must be empty)
	 */
	private void xrmd() {
		String dir = request.substring(4).trim();	
		// Resolved and checked against the root in the same way as DELE.
		File d = dir.startsWith("/") ? new File(root, dir) : new File(cwd, dir);
		if(!inRoot(d)) {
			reply(CODE550);
			return;
		}

		boolean rv = d.delete();
		if(rv) {
			reply(CODE250);			
		} else {
			reply(CODE550);
		}
	}
	
	/*
	 * MKD command Make a new directory
	 */
	private void xmkd() {
		String dir = request.substring(4).trim();	
		File d = dir.startsWith("/") ? new File(root, dir) : new File(cwd, dir);
		if(!inRoot(d)) {
			reply(CODE550);
			return;
		}
		boolean rv = d.mkdir();
		if(rv) {
			// The reply quotes the virtual path, for example 257 "/pub/new" created.
			reply(CODE257+"\""+vpath(d)+"\" created.");			
		} else {
			reply(CODE550);
		}		
	}
	
	/*
	 * PWD command Present working directory
	 */
	private void xpwd() {
		reply(CODE257+"\""+vpath(cwd)+"\" is current directory.");
	}
	
	/*
	 * The folder or file that LIST and NLST name, cwd when they name none; null when it is
	 * missing or outside root
	 */
	private File listed(String path) {
		// An empty argument lists cwd; otherwise the usual root-or-cwd resolution applies.
		File d = path.length() == 0 ? cwd : path.startsWith("/") ? new File(root, path) : new File(cwd, path);
		return inRoot(d) && d.exists() ? d : null;
	}

	/*
	 * LIST command List the files: a folder's entries, or a file as one entry named as given
	 */
	private void list() {
		String path = request.substring(4).trim();
		File d = listed(path);
		if(d == null) {
			reply(CODE550);
			return;
		}
		reply(CODE150);
		try {
			Socket sock = new Socket(host, port);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			SimpleDateFormat sdf;
			String date;
			boolean isdir = d.isDirectory();
			// A single file is wrapped in a one-element array so that the same loop formats it.
			java.io.File file[] = isdir ? d.listFiles() : new java.io.File[]{d};
			for(int i=0; i<file.length; i++) {
				// Abbreviated month, two-digit day and four-digit year.
				sdf = new SimpleDateFormat("MMM dd yyyy");
				date = sdf.format(new Date(file[i].lastModified()));
				// A readable, writable directory gives "drw------"; the group and other fields are
				// always dashes.
				out.write(
						(file[i].isDirectory()?"d":"-")+
						(file[i].canRead()?"r":"-")+
						(file[i].canWrite()?"w":"-")+
						"------"
					);
				out.write("\t1");
				// The session's user name is written in both the owner and the group columns.
				out.write("\t"+user);
				out.write("\t"+user);
				out.write("\t"+file[i].length());
				out.write("\t"+date);
				// For a single file the entry shows the path exactly as the client typed it.
				out.write("\t"+(isdir ? file[i].getName() : path));
				out.write("\r\n");
			}
			out.close();
			sock.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		// 226 is sent even when the transfer ended in an IOException.
		reply(CODE226);
	}


	/*
	 * NLST command List the names of files
	 */
	private void nlst() {
		// Same flow as LIST, but each entry is just a name on its own CRLF line.
		String path = request.substring(4).trim();
		File d = listed(path);
		if(d == null) {
			reply(CODE550);
			return;
		}
		reply(CODE150);
		try {
			Socket sock = new Socket(host, port);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			boolean isdir = d.isDirectory();
			java.io.File file[] = isdir ? d.listFiles() : new java.io.File[]{d};
			for(int i=0; i<file.length; i++) {
				out.write((isdir ? file[i].getName() : path)+"\r\n");
			}
			out.close();
			sock.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		reply(CODE226);
	}
	
	/*
	 * Reply UNIX bogus
	 */
	private void syst() {
		reply(CODE215);
	}
	
	/*
	 * true if the canonical path of f lies within root
	 */
	private boolean inRoot(File f) {
		String cp;
		try {
			cp = f.getCanonicalPath();
		} catch(IOException e) {
			return false;
		}
		// A prefix match alone is not enough. With root "/srv/ftp", the sibling "/srv/ftpx" also
		// starts with it, so the next character is checked below.
		if(cp == null || root == null || !cp.startsWith(root)) {
			return false;
		}
		// An equal length means f is the root itself. A root ending in a separator already makes
		// the prefix match end on a boundary.
		if(cp.length() == root.length() || root.endsWith("/") || root.endsWith("\\")) {
			return true;
		}
		char c = cp.charAt(root.length());
		// With root "/srv/ftp", "/srv/ftp/a" has '/' at index 8 and passes, while "/srv/ftpx" has
		// 'x' there and fails.
		return c == '/' || c == '\\';
	}
	
	/*
	 * make virtual path from local path
	 */
	private String vpath(File f) {
		String fpath = null;
		try {
			fpath = f.getCanonicalPath();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		if(fpath.equals(root)) {
			// The root itself is shown to the client as "/".
			return "/";
		} else {
			// convert to forward slashes
			String vp = fpath.substring(root.endsWith("/") ? root.length() - 1 : root.length()).replaceAll("\\\\", "/");
			// An empty remainder is also reported as "/".
			if(vp.length() == 0) {
				return "/";
			} else {
				return vp;				
			}
			
		}
		
	}
}
