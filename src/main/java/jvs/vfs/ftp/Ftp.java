/*
 * Runs an FTP session over one control socket. The constructors call open, which connects and
 * expects a 220 greeting. Each operation then sends one command line with ftpCommand, reads one
 * reply with ftpReply and judges success by the reply's first digit. Transfers go through getData,
 * which listens on a local port, announces it with PORT, sends the transfer command and accepts
 * the server's incoming data connection. get, put, dir and ls read the final transfer reply
 * themselves, while getInputStream and getOutputStream hand the raw stream back and leave that
 * reply to a background thread, with replyPending holding off later commands until it arrives.
 */
package jvs.vfs.ftp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FTP 访问 Java API.
 *
 */
public class Ftp {

	/**
	 * These are the first digits of the three-digit reply codes, and every check compares
	 * reply.charAt(0) against one of them; for example, '331' falls under PositiveIntermediate.
	 */
	private static final char PositivePreliminary = '1'; //如 125 
	private static final char PositiveCompletion = '2'; // 如 220
	private static final char PositiveIntermediate = '3'; // 如 331
	private static final char TransientNegative = '4'; // 如 425
	private static final char PermanentNegative = '5'; // 如 500
	
	private String host = "localhost";
	private int port = 21;
	/**
	 * The constructors set this from open's result and close clears it; login uses it to choose
	 * between REIN and reopening the connection.
	 */
	private boolean connected = false;
	private Thread thread = null;
	private Socket commsock = null;
	private BufferedReader in = null;
	private BufferedWriter out = null;
	private boolean verbose = false;
	private String log = null;
	/**
	 * True while a Checker thread still has to read the final reply of a stream transfer;
	 * ftpCommand waits on this object's monitor until the flag clears.
	 */
	private boolean replyPending = false;
	
	private static final char separatorChar = '/';

	/**
	 * Connects to localhost on port 21 as soon as the object is built.
	 */
	public Ftp() {
		connected = this.open(this.host, this.port);
	}

	public Ftp(String host) {
		this.host = host;
		connected = open(host, this.port);
	}

	public Ftp(String host, int port) {
		this.host = host;
		this.port = port;
		connected = this.open(host, port);
	}

	/**
	 * 读取服务器回复（多行回复只返回首行）
	 * @return
	 */
	public synchronized String ftpReply() {
		// The default "500" makes an I/O failure or a closed stream look like a permanent negative
		// reply to callers that only check the first digit.
		String reply = "500";
		try {
			reply = in.readLine();
			if (reply == null)
				return "500";
			// A reply such as "220-Welcome" starts a multiline block that ends at a line beginning
			// with the same code and a space, such as "220 Ready". Only the first line is
			// returned, and the rest are read and dropped so they are not taken as the next
			// command's reply.
			String code = reply.substring(0, 3);
			boolean multiline = reply.substring(3, 4).equals("-");
			String line;
			while (multiline) {
				line = in.readLine();
				if (line == null || line.startsWith(code + " "))
					multiline = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reply;
	}

	public synchronized void ftpCommand(String cmd) {
		// 先等待 checkReply 读取上一次传输的回复，使每个命令读到自己的回复
		while (replyPending) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		try {
			// 去除换行符，防止注入额外的命令
			out.write(String.valueOf(cmd).replace("\r", "").replace("\n", "") + "\r\n");
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接到 FTP 服务器.
	 * @param host
	 * @param port
	 * @return
	 */
	public synchronized boolean open(String host, int port) {
		// A session that is already open is closed first, so its socket and streams are released
		// before they are replaced.
		if (connected) {
			this.close();
		}
		
		try {
			// An unknown host or a refused connection returns false, while any other IOException
			// is printed and execution goes on to the greeting read.
			commsock = new Socket(host, port);
			in = new BufferedReader(new InputStreamReader(
					commsock.getInputStream()));
			out = new BufferedWriter(new OutputStreamWriter(commsock
					.getOutputStream()));
		} catch (UnknownHostException e) {
			return false;
		} catch (ConnectException e) {
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Success requires the 220 service-ready greeting.
		return this.ftpReply().startsWith("220");
	}

	public synchronized void close() {
		// BYE is written without reading its reply, and then the reader, writer and socket are
		// closed.
		ftpCommand("BYE");
		try {
			in.close();
			out.close();
			commsock.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		connected = false;
	}

	/**
	 * 用户登录
	 * @param username
	 * @param password
	 * @return
	 */
	public synchronized boolean login(String username, String password) {
		String reply;
		// With a session already open, REIN resets the login state and its reply is consumed;
		// otherwise a new connection is opened, and failing that, login fails.
		if (connected) {
			// signal to terminate any previous login attempt
			ftpCommand("REIN");
			ftpReply();
		} else if (!open(this.host, this.port))
			return false;

		ftpCommand("USER " + username);
		reply = ftpReply();

		// A 3xx reply to USER means the server wants a password. A 2xx reply means the user is
		// already logged in, so PASS is skipped and that reply decides the result.
		if (reply.charAt(0) == PositiveIntermediate) {
			ftpCommand("PASS " + password);
			reply = ftpReply();
		}
		if (reply.charAt(0) == PositiveCompletion)
			return true;

		return false;
	}

	/**
	 * 注销
	 */
	public synchronized void logout() {
		this.close();
	}

	/**
	 * A 2xx reply means the path could be entered, which also moves the session's working
	 * directory there.
	 */
	public synchronized boolean cd(String dir) {
		ftpCommand("CWD " + dir);

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 设置文件传输类型为 ASCII
	 * @return
	 */
	public synchronized boolean ascii() {
		ftpCommand("TYPE A");

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 设置文件传输类型为 BINARY
	 * @return
	 */
	public synchronized boolean binary() {
		ftpCommand("TYPE I");

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 复制输入流到输出流
	 * @param from
	 * @param to
	 */
	private void copy(InputStream from, OutputStream to) {
		// Copies in chunks of 1024 bytes until end of stream; an IOException ends the loop without
		// being reported, so only the server's final reply shows whether the transfer completed.
		int len;
		byte[] buf = new byte[1024];

		try {
			while ((len = from.read(buf, 0, buf.length)) != -1)
				to.write(buf, 0, len);
		} catch (IOException e) {
		}

		return;
	}

	/**
	 * 下载文件
	 * @param file
	 * @param os
	 * @return
	 */
	public synchronized boolean get(String file, OutputStream os) {
		// The whole data stream is copied into os and the data socket is closed; then the
		// transfer's final reply decides the result, and os stays open for the caller.
		String datacomm = "RETR " + file;

		Socket datasock = getData(datacomm);
		if (datasock == null)
			return false;

		try {
			InputStream is = datasock.getInputStream();
			copy(is, os);
			datasock.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 上传文件
	 * @param is
	 * @param file
	 * @return
	 */
	public synchronized boolean put(InputStream is, String file) {
		String datacomm = "STOR " + file;

		Socket datasock = getData(datacomm);
		if (datasock == null)
			return false;

		try {
			OutputStream os = datasock.getOutputStream();

			copy(is, os);
			// Closing the data socket marks end of file for the server, and only after that is the
			// final reply of the upload read.
			datasock.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;

		return false;
	}

	/**
	 * Works like put(InputStream, String) but opens the local file itself; if the file is missing,
	 * it returns false without contacting the server.
	 */
	public synchronized boolean put(String local, String remote) {
		FileInputStream data = null;
		try {
			data = new FileInputStream(local);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		String datacomm = "STOR " + remote;

		Socket datasock = getData(datacomm);
		if (datasock == null)
			return false;

		try {
			OutputStream os = datasock.getOutputStream();

			copy(data, os);
			data.close();
			datasock.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ftpReply().charAt(0) == PositiveCompletion) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重命名操作
	 * @param from
	 * @param to
	 * @return
	 */
	public synchronized boolean rename(String from, String to) {
		ftpCommand("RNFR " + from);
		// RNFR must get a 3xx reply (for example 350) before RNTO is sent; any other reply returns
		// false at once.
		if (ftpReply().charAt(0) != PositiveIntermediate)
			return false;
		ftpCommand("RNTO " + to);
		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 停止文件传输操作
	 * @return
	 */
	public synchronized boolean abort() {
		ftpCommand("ABOR ");
		String reply = ftpReply();

		// 传输中止时先回复 426，再回复 226；没有传输时只有一个回复
		if (reply.charAt(0) == TransientNegative) {
			reply = ftpReply();
		}
		if (reply.charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 删除文件
	 * @param name
	 * @return
	 */
	public synchronized boolean delete(String name) {
		ftpCommand("DELE " + name);

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 删除目录
	 * @param name
	 * @return
	 */
	public synchronized boolean rmdir(String name) {
		ftpCommand("XRMD " + name);

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 创建目录
	 * @param name
	 * @return
	 */
	public synchronized boolean mkdir(String name) {
		ftpCommand("XMKD " + name);

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 取得当前目录
	 * @return
	 */
	public synchronized String pwd() {
		String cwd;

		ftpCommand("PWD");
		String reply = ftpReply();

		// In a 257 reply the path sits between the first and last double quote, with embedded
		// quotes doubled. For "257 \"/a\"\"b\" is current", quoted_path is /a""b, and the loop
		// keeps one quote of each pair, giving /a"b.
		if (reply.charAt(0) == PositiveCompletion) {
			int idx1 = reply.indexOf('"') + 1;
			int idx2 = reply.lastIndexOf('"');
			String quoted_path = reply.substring(idx1, idx2);
			StringTokenizer st = new StringTokenizer(quoted_path, "\"", true);
			cwd = "";
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				cwd += token;
				if (token.equals("\"")) {
					if (!st.hasMoreTokens())
						break;
					token = st.nextToken();
					if (token.equals("\""))
						continue;
					cwd += token;
				}
			}
			return cwd;
		} else {
			// Any reply other than 2xx yields "/".
			return "/";
		}
	}

	/**
	 * 目录列表
	 * @param dir
	 * @return
	 */
	public synchronized String[] dir(String dir) {
		// Returns null if no data connection could be made or if the final transfer reply is not
		// 2xx; otherwise it returns the long-format lines sorted by NameComparator.
		String datacomm = "LIST " + dir;

		Socket datasock = getData(datacomm);
		if (datasock == null)
			return null;

		Vector list = new Vector();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					datasock.getInputStream()));
			String line;

			while ((line = br.readLine()) != null) {
				list.addElement(line);
			}
			datasock.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NameComparator nc = new NameComparator();
		Collections.sort(list, nc);
		String[] strs = new String[list.size()];
		Enumeration e = list.elements();
		int i = 0;
		while (e.hasMoreElements()) {
			strs[i] = (String) e.nextElement();
			i++;
		}
		return ftpReply().charAt(0) == PositiveCompletion ? strs : null;
	}

	public synchronized String[] ls(String dir) {
		// NLST names are sorted as plain strings and cut to the part after their last slash, so
		// "pub/a.txt" becomes "a.txt", while "/a.txt", whose only slash is at index 0, keeps it.
		String datacomm = "NLST " + dir;

		Socket datasock = getData(datacomm);
		if (datasock == null)
			return null;

		Vector list = new Vector();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					datasock.getInputStream()));
			String line;

			while ((line = br.readLine()) != null) {
				list.addElement(line);
			}
			datasock.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Collections.sort(list);
		String[] strs = new String[list.size()];
		Enumeration e = list.elements();
		int i = 0;
		while (e.hasMoreElements()) {
			strs[i] = (String) e.nextElement();
			int idx = strs[i].lastIndexOf("/");
			if (idx > 0)
				strs[i] = strs[i].substring(idx + 1);
			i++;
		}
		return ftpReply().charAt(0) == PositiveCompletion ? strs : null;
	}

	/**
	 * 查询服务器系统类型，成功时返回 true
	 * @return
	 */
	public synchronized boolean system() {

		ftpCommand("SYST");

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 无意义操作，用于防止超时
	 * @return
	 */
	public synchronized boolean noop() {

		ftpCommand("NOOP ");

		if (ftpReply().charAt(0) == PositiveCompletion)
			return true;
		return false;
	}

	/**
	 * 获取文件大小
	 * @param name
	 * @return
	 */
	public synchronized int size(String name) {
		// Lists the path and returns the size from the first line whose name is "." or exactly
		// equals name; if no line matches, it returns -1.
		for (String str : dir(name)) {
			FileInfo info = new FileInfo(str);
			if (".".equals(info.name) || name.equals(info.name))
				return Integer.parseInt(info.size);
		}
		return -1;
	}

	/**
	 * file 是否存在
	 * @param file
	 * @return
	 */
	public synchronized boolean exists(String file) {
		// A path exists when its LIST transfer ends with a 2xx reply, so an empty listing still
		// counts as existing.
		return dir(file) != null;
	}

	/**
	 * 获取文件修改时间
	 * @param name
	 * @return
	 */
	public synchronized long date(String name) {
		for (String str : dir(name)) {
			FileInfo info = new FileInfo(str);
			if (".".equals(info.name) || name.equals(info.name))
				try {
					// Only date tokens of the form month, day, year match this pattern, with month
					// names read in the default locale. A ParseException is ignored and the search
					// goes on to the next line, ending with -1.
					return new SimpleDateFormat("MMM dd yyyy").parse(info.date).getTime();
				} catch (ParseException e) {
				}
		}
		return -1;
	}

	/**
	 * Returns the raw upload stream, and the caller ends the upload by closing it. The Checker
	 * thread takes the monitor once this method returns and holds it while it waits for the final
	 * reply, so other calls on this object block until the transfer finishes.
	 */
	public synchronized OutputStream getOutputStream(String remote) {
		String datacomm = "STOR " + remote;

		Socket datasock = getData(datacomm);
		if (datasock == null)
			return null;
		OutputStream os = null;
		try {
			os = datasock.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		checkReply();
		return os;
	}

	/**
	 * Returns the raw download stream, and the final reply is left to the Checker thread in the
	 * same way as getOutputStream.
	 */
	public synchronized InputStream getInputStream(String file) {
		String datacomm = "RETR " + file;

		Socket datasock = getData(datacomm);
		if (datasock == null)
			return null;
		InputStream is = null;
		try {
			is = datasock.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		checkReply();
		return is;

	}

	/**
	 * 获取数据连接
	 * @param datacomm
	 * @return
	 */
	private Socket getData(String datacomm) {
		ServerSocket serverSocket = null;
		try {
			// Port 0 asks the system to pick any free port for the listener.
			serverSocket = new ServerSocket(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int localPort = serverSocket.getLocalPort();
		InetAddress localAddress = commsock.getLocalAddress();
		String portArg = localAddress.getHostAddress().replace('.', ',');
		portArg += "," + localPort / 256 + "," + localPort % 256;

		ftpCommand("PORT " + portArg);

		String reply = ftpReply();

		if (reply.charAt(0) != PositiveCompletion) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			return null;
		}

		ftpCommand(datacomm);

		reply = ftpReply();
		// A 1xx reply (for example 150) or a 2xx reply means the server will connect, and that
		// reply is consumed here, so the caller's next ftpReply reads the final reply. accept
		// blocks until the server connects, and the listener is closed after one connection.
		switch (reply.charAt(0)) {
		case PositivePreliminary:
		case PositiveCompletion:
			Socket datasock = null;
			try {
				datasock = serverSocket.accept();
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datasock;
		default:
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			return null;

		}

	}

	/**
	 * 检查 FTP 协议回复;之所以分离出来，是要处理当使用 getInputStream 和 getOutputStream 时的响应消息.
	 */
	private void checkReply() {
		// The Checker starts itself in its constructor. Its run blocks on this object's monitor
		// until the synchronized caller returns, then reads the pending reply, clears replyPending
		// and wakes any ftpCommand waiting in wait().
		class Checker extends Thread {
			public Checker() {
				start();
			}

			public void run() {
				synchronized (Ftp.this) {
					ftpReply();
					replyPending = false;
					Ftp.this.notifyAll();
				}
			}
		}
		// The flag is set before the thread starts, so no command can be written ahead of the
		// pending reply.
		replyPending = true;
		new Checker();
	}

	/**
	 * 文本行解析辅助类
	 *
	 */
	class FileInfo {
		public char type; // Directory or File or Link

		public String permission;

		public String name;

		public String link;

		public String owner;

		public String group;

		public String size;

		public String date;

		public final static char DIRECTORY = 'd';

		public final static char FILE = '-';

		public final static char LINK = 'l';

		public final static char UNKNOWN = '?';

		/**
		 * Parses a long listing line of at least nine whitespace-separated tokens: type and
		 * permissions, link count (skipped), owner, group, size, three date tokens and the name. A
		 * line starting "drwxr-xr-x" gives type 'd' and permission "rwxr-xr-x"; shorter lines give
		 * type UNKNOWN and leave every other field null.
		 */
		public FileInfo(String entry) {
			StringTokenizer st = new StringTokenizer(entry);
			if (st.countTokens() < 9) {
				type = UNKNOWN;
				return;
			}
			String t = st.nextToken();
			type = t.charAt(0);
			permission = t.substring(1);
			st.nextToken();
			owner = st.nextToken();
			group = st.nextToken();
			size = st.nextToken();
			date = st.nextToken() + " " + st.nextToken() + " " + st.nextToken();
			// 文件名是行的其余部分，可以含有空格
			name = type == LINK ? st.nextToken() : st.nextToken("").trim();
			if (name.equals(".") || name.equals(".."))
				return;
			// For a link the name is one token, and this loop keeps the last token left, so "x ->
			// /y" gives name x and link /y. For other types the whole rest of the line has already
			// been read into name, so the loop does nothing.
			while (st.hasMoreTokens())
				link = st.nextToken();
		}

		/**
		 * Fields are joined with tabs, with group placed before owner.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(permission);
			sb.append('\t');
			sb.append(group);
			sb.append('\t');
			sb.append(owner);
			sb.append('\t');
			sb.append(size);
			sb.append('\t');
			sb.append(date);
			sb.append('\t');
			sb.append(name);
			return sb.toString();
		}
	}// END CLASS FileInfo

	/**
	 * Among 'd', 'l' and '-' lines, directories sort first, then links, then files, with names in
	 * ascending order within a type. A line that cannot be parsed compares equal to everything.
	 */
	class NameComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compare((String) o1, (String) o2);
		}

		private int compare(String o1, String o2) {
			FileInfo e1 = new FileInfo(o1);
			FileInfo e2 = new FileInfo(o2);
			if (e1.type == FileInfo.UNKNOWN || e2.type == FileInfo.UNKNOWN)
				return 0;
			else if (e1.type == e2.type)
				return e1.name.compareTo(e2.name);
			else if (e1.type == FileInfo.FILE)
				return 1;
			else if (e1.type == FileInfo.DIRECTORY)
				return -1;
			else if (e1.type == FileInfo.LINK && e2.type == FileInfo.FILE)
				return -1;
			else
				return 1;
		}

		public boolean equals(Object o) {
			if (this.compare(this, o) == 0)
				return true;
			return false;
		}
	}// END CLASS NameComparator
}
