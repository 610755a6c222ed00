/*
 * Launches programs for virtual file system entries. launch picks an application: a file starting
 * with a #! line is looked up in magic.conf by its interpreter name, otherwise its extension, or
 * folder for a directory without one, is looked up in ext.conf, and the first listed application
 * goes to exec. exec finds a launcher file either in the directory named in the command or in each
 * entry of the semicolon-separated path property, and hands the launcher's argument list plus the
 * caller's arguments to the runtime.
 */
package jvs.vfs.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import jvs.vfs.util.Log;

import x.java.io.File;

public class Shell
{
	private static final String MAGIC_SIG = "#!";
	private static final String EXEC_MAGIC = "#!/bin/exec";
	private static final String MAGIC_CONF = "/etc/application/magic.conf";
	private static final String EXT_CONF = "/etc/application/ext.conf";
	private static final String DEFAULT_CONF = "/etc/application/default.conf";

	public static void exec(String cmd)
	throws Exception
	{
		exec(cmd, null);
	}
	
	public static void exec(String cmd, String[] args)
	throws Exception
	{
		String[] parts = split3(cmd);
		// A name carrying its own directory skips the search path; e.g. /bin/edit splits into
		// /bin/ and edit.
		if(parts[0] != null) {
			exec(parts, args);
			return;
		}

		String[] paths = x.java.lang.System.getProperty("path", "/bin/").split(";"); 
		for(int i=0; i<paths.length; i++) {
			parts[0] = paths[i];
			// Stops at the first directory holding the file; if none holds it, nothing runs.
			if(exec(parts, args)) { return; }
		}
	}	
	
	/**
	 * Exec command
	 * @param parts - command with names splitted into parts (3)
	 * @param args - command arguments
	 */
	private static boolean exec(String[] parts, String[] args)
	throws Exception
	{
		String path = parts[0];
		if(!parts[0].endsWith("/")) { path += "/"; }
		File file = null;
		
		// Only names without an extension are run; any other name is rejected below.
		if(parts[2] == null) {
			file = new File(path + parts[1]);
			if(file.exists()) { 
				String content = file.getContent().trim();
				// The text after the exec signature becomes the command line; e.g. #!/bin/exec
				// prog -v gives [prog, -v], and caller arguments are appended after these.
				String[] fileArgs = parseArgs(content.substring(EXEC_MAGIC.length()));
				String[] cmdArray = fileArgs;
				if(args != null && args.length > 0) {				
					cmdArray = new String[fileArgs.length + args.length];
					x.java.lang.System.arraycopy(fileArgs, 0, cmdArray, 0, fileArgs.length);
					x.java.lang.System.arraycopy(args, 0, cmdArray, fileArgs.length, args.length);
				}
				x.java.lang.Runtime.getRuntime().exec(cmdArray);
				return true;
			}
			return false;
		}
		throw new RuntimeException("Unsupported file extension: " + parts[2]);
	}
	
	/**
	 *  examines if a file has magic signature
	 */
	private static boolean isMagic(File file)
	throws IOException
	{
		if(file.isDirectory()) { return false; }
		InputStream in = null;
		try { 		
			in = file.getInputStream();
			// Only the first 64 bytes are examined.
			byte[] buf = new byte[64];
			in.read(buf);
			in.close();
		   
			// Skips leading CR, LF and space bytes; a buffer made only of these is not magic.
			int idx = 0;
			while(
				idx < buf.length &&
				(buf[idx] == '\r' || 
				 buf[idx] == '\n' || 
				 buf[idx] == ' ')
			) { idx++; }
			if(idx >= buf.length) { return false; }

			String text = new String(buf, idx, buf.length - idx);
			return text.startsWith(MAGIC_SIG);
		} finally { if(in != null) { in.close(); } }
	}
	
	
	/**
	 * launch application
	 */
	public static boolean launch(File file)
	throws Exception
	{
		if(isMagic(file)) {
			String content = file.getContent().trim();
			String[] script = parseScript(content);
			String magic = script[0];
			String[] apps = read(magic, MAGIC_CONF);
			// Arguments come from the rest of the signature line, and the script body, when
			// present, is added as the last argument.
			String[] args = parseArgs(script[1] == null ? "" : script[1]);
			String[] allArgs = args;
			if(script[2] != null) {
				allArgs = new String[args.length + 1];
				x.java.lang.System.arraycopy(args, 0, allArgs, 0, args.length);
				allArgs[args.length] = script[2];
			}
			exec(apps[0], allArgs);
			return true;
		}

		String ext = file.getExt();
		// directories without extension are looked up as "folder"
		if(ext == null && file.isDirectory()) { ext = "folder"; }
		if(ext != null) {
			String[] apps = read(ext, EXT_CONF);
			// The file's own path is the only argument given to the application.
			String[] args = { file.getPath() };
			exec(apps[0], args);
			return true;
		}
		return false;
	}
	
	
	public static void main(String[] args)
	throws IOException
	{
		Log.log(Log.DEBUG, Shell.class.getName(), Arrays.asList(args));
		// A first argument equal to this class's name is reported on standard error and not run;
		// any other list goes to the runtime as a command line.
		if(args.length > 0 && args[0].equals(Shell.class.getName())) {
			x.java.lang.System.err().println("Ignored: " + Arrays.asList(args));
			return;
		}

		x.java.lang.Runtime.getRuntime().exec(args);
	}
	
	/**
	 * return : [magic, args, script]
	 */
	private static String[] parseScript(String s)
	{
		int idx = 0;
		int len = s.length();
		while(idx < len && (
			s.charAt(idx) != '\r' && 
			s.charAt(idx) != '\n'
		)) { idx++; }
		// Takes the first line without its #! prefix; e.g. #!/bin/py -u then print 1 on the next
		// line gives magic /bin/py, args " -u" and script print 1.
		String line = s.substring(MAGIC_SIG.length(), idx);

		String script = null;
		while(idx < len && Character.isSpaceChar(s.charAt(idx))) { idx++; }
		// idx + 1 steps over the line break ending the first line; script stays null only when the
		// text has no line break.
		if(idx < len) { script = s.substring(idx + 1).trim(); }

		String magic = line;
		String args = null;
		idx = line.indexOf(' ');
		if(idx > 0) {
			magic = line.substring(0, idx);
			// args keeps its leading space; parseArgs trims it.
			args = line.substring(idx);
		}
		return new String[] {magic, args, script};
	}
	
	/**
	 * Splits on spaces outside double quotes, keeping the quotes and any backslash-escaped
	 * character inside the words; e.g. -x "a b" c yields -x, "a b" and c.
	 */
	private static String[] parseArgs(String s)
	{
		s = s.trim();
		if(s.length() == 0) { return new String[0]; }
		
		char[] chars = s.toCharArray();
		ArrayList wordlist = new ArrayList();

		int wordstart = 0;
		boolean quoted = false;
		for(int i=wordstart; i<chars.length;) {
			// A backslash and the next character are skipped unexamined, so an escaped quote or
			// space does not end a word.
			if(chars[i] == '\\') { i += 2; continue; }
			
			if(chars[i] == '"') {
				if(quoted) { //prev quote
					i++;
					String word = s.substring(wordstart, i);
					wordlist.add(word); 

					while(i < chars.length && Character.isSpaceChar(chars[i])) { i++; }
					wordstart = i;

					quoted = false;
				} else { //new quote
					i++;
					quoted = true;
				}
			} else if(quoted) {
				i++;
			} else if(Character.isSpaceChar(chars[i])) {
				String word = s.substring(wordstart, i);
				wordlist.add(word); 

				while(i < chars.length && Character.isSpaceChar(chars[i])) { i++; }
				wordstart = i;
			} else {
				i++;
			}
		}

		// Adds the last word, which the loop collects only when a space or closing quote follows
		// it.
		if(wordstart < chars.length) {
			String word = s.substring(wordstart, chars.length).trim();
			if(word.length() > 0) {
				wordlist.add(word); 
			}
		}

		Log.log(Log.DEBUG, Shell.class.getName(), s + " => " + wordlist);
		return (String[])wordlist.toArray(new String[0]);
	}
	
	/**
	 * If loading fails, the properties stay empty; the value is split on commas. A key without a
	 * value fails with a message naming it.
	 */
	private static String[] read(String key, String filename)
	{ 
		File file = new File(filename);
		Properties props = new Properties();
		InputStream stream = null;
		try { 
			stream = file.getInputStream(); 
			props.load(stream);  
		} catch(Exception e) {
		} finally {
			try { stream.close(); } catch(Exception e2) {}
		}
		String val = props.getProperty(key);
		if(val == null) { throw new RuntimeException("No application for " + key + " in " + filename); }
		// StringTokenizer drops empty entries, so a,,b gives [a, b].
		StringTokenizer st = new StringTokenizer(val, ",");
		String[] values = new String[st.countTokens()];
		for(int i=0; st.hasMoreTokens(); i++) { values[i] = st.nextToken(); }
		return values;
	}
	
	private static void run(String cmd, String[] args)
	throws Exception
	{
		String[] cmdArray = 
			args == null ? 
			new String[1] : new String[args.length + 1];
		cmdArray[0] = cmd;
		if(args != null && args.length > 0) {				
			x.java.lang.System.arraycopy(args, 0, cmdArray, 1, args.length);
		}
		x.java.lang.Runtime.getRuntime().exec(cmdArray);
	}
	
	/**
	 * split command into array
	 */
	private static String[] splitx(String str)
	{
		StringTokenizer st = new StringTokenizer(str);
		String[] parts = new String[st.countTokens()];
		for(int i=0; i<parts.length; i++) { parts[i] = st.nextToken(); }
		return parts;
	}

	/**
	 * split file name into path, name and extension
	 */
	private static String[] split3(String name)
	{
		// Returns [directory with trailing slash, base name, extension with its dot], with missing
		// parts null; e.g. /bin/x.sh gives [/bin/, x, .sh]. Both indexes must be above zero, so /x
		// gets no directory and .rc no extension.
		String[] parts = new String[3];
		int idx = name.lastIndexOf("/");
		if(idx > 0)  {
			parts[0] = name.substring(0, idx + 1);
			name = name.substring(idx + 1);
		}
		idx = name.lastIndexOf(".");
		if(idx > 0)  {
			parts[1] = name.substring(0, idx);
			parts[2] = name.substring(idx);
		} else {
			parts[1] = name;
		}
		return parts;
	}
	
	private Shell() {}
}
