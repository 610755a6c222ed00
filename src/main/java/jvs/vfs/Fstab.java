/*
 * Builds a list of mount entries from a text table read from a URL or a Reader. Blank lines and
 * lines starting with "#" are skipped, and text after a later "#" is cut off. The remaining
 * fields, split on spaces and tabs, are a mountpoint, a URI and the rest of the line as options.
 * Each Entry turns its options into read and write flags when the three-argument constructor or
 * setOptions runs. A malformed line is reported and skipped without ending the parse.
 */
package jvs.vfs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Fstab
 */
public class Fstab extends ArrayList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Entry
	 */
	public static class Entry {

		public String mountpoint;
		public URI uri;
		public String options;
		private boolean canRead;
		private boolean canWrite;

		private String[] optionArray;

		public Entry(String mp, URI uri, String options) {
			this.mountpoint = mp;
			this.uri = uri;
			this.options = options;
			optionArray = parseOptions(options);
			// Flags come from exact token matches: "rw,noexec" and "r,w" both give read and write,
			// while "ro" gives neither.
			canRead = matchOption(optionArray, "r") || matchOption(optionArray, "rw");
			canWrite = matchOption(optionArray, "w") || matchOption(optionArray, "rw");
		}

		/**
		 * Leaves the options, option array and flags unset until setOptions is called, as parse
		 * does.
		 */
		public Entry() {

		}

		public String getMountpoint() {
			return mountpoint;
		}

		public void setMountpoint(String mountpoint) {
			this.mountpoint = mountpoint;
		}

		/**
		 * Splits the options on commas and whitespace; defaults to read-only.
		 */
		private static String[] parseOptions(String options) {
			if (options == null || options.length() == 0) {
				return new String[]{"r"};
			}
			StringTokenizer st = new StringTokenizer(options, ", \t\r\n");
			String[] sa = new String[st.countTokens()];
			for (int i = 0; i < sa.length; i++) {
				sa[i] = st.nextToken();
			}

			return sa;
		}

		private static boolean matchOption(String[] options, String opt) {
			for (int i = 0; i < options.length; i++) {
				if (options[i].equals(opt)) {
					return true;
				}
			}
			return false;
		}

		public boolean canRead() {
			return canRead;
		}

		public boolean canWrite() {
			return canWrite;
		}

		public String getOptions() {
			return options;
		}

		/**
		 * The flags are recomputed only here and in the constructor; assigning the public options
		 * field directly leaves them unchanged.
		 */
		public void setOptions(String options) {
			this.options = options;
			optionArray = parseOptions(options);
			canRead = matchOption(optionArray, "r") || matchOption(optionArray, "rw");
			canWrite = matchOption(optionArray, "w") || matchOption(optionArray, "rw");
		}

		public URI getUri() {
			return uri;
		}

		public void setUri(URI uri) {
			this.uri = uri;
		}

		public String[] optionArray() {
			return optionArray;
		}

		public String toString() {
			return mountpoint + " " + uri + " " + (options == null ? "" : options);
		}
	}

	/**
	 * Returns null when the URL cannot be opened or read; once opened, the stream is closed in the
	 * finally block.
	 */
	public static Fstab parse(String url) {
		InputStream is = null;
		try {
			URL u = new URL(url);
			is = u.openStream();
			return parse(new InputStreamReader(is));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {

			}
		}
		return null;
	}

	public static Fstab parse(Reader rd) {
		Fstab fst = new Fstab();
		try {
			String str = null;
			BufferedReader br = new BufferedReader(rd);
			while ((str = br.readLine()) != null) {
				try {
					str = str.trim();
					if (str.length() == 0) {
						continue;
					}
					int idx = str.indexOf("#");
					if (idx == 0) {
						continue;
					} else if (idx > 0) {
						str = str.substring(0, idx);
					}
					StringTokenizer st = new StringTokenizer(str, " \t\r\n");

					Entry fe = new Entry();
					int cnt = st.countTokens();
					if (cnt < 2) {
						continue;
					}
					String base = st.nextToken().trim();
					// A "v:/" prefix is cut down to its slash, so "v:/home" becomes "/home".
					if (base.startsWith("v:/")) {
						base = base.substring(2);
					}
					fe.setMountpoint(base);
					fe.setUri(new URI(st.nextToken().trim()));
					// Switching the delimiters to line breaks makes the rest of the line one
					// token, so "/a file:/x rw, exec" gets options "rw, exec"; a line with only
					// two fields defaults to "r".
					fe.setOptions(cnt < 3 ? "r" : st.nextToken("\r\n").trim());
					fst.add(fe);
				} catch (Exception e) {
					e.printStackTrace();
					x.java.lang.System.err().println(e.getMessage());
				}
			}
			// Closing the BufferedReader also closes the caller's Reader.
			br.close();
			return fst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fst;
	}
}
