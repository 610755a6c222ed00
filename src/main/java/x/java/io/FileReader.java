/*
 * Reads characters from a file by opening a stream on the file's URL and wrapping it in an
 * InputStreamReader, which uses the platform default charset. Every read, mark, reset, skip, ready
 * and close call goes to that reader.
 */
package x.java.io;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

public class FileReader extends java.io.FileReader {
	protected InputStreamReader isr = null;
	protected File file = null;

	public FileReader(java.io.File file) throws java.io.FileNotFoundException {
		// The superclass gets a fresh, unconnected descriptor; its own reader is not used, because
		// every overridden method goes to isr.
		super(new java.io.FileDescriptor());

		// The cast requires an x.java.io.File; a plain java.io.File makes it throw
		// ClassCastException before checkReadable runs.
		this.file = (File) file;
		this.file.checkReadable();

		try {
			isr = new InputStreamReader(file.toURL().openStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A bad URL is reported as FileNotFoundException naming the URI; other I/O errors
			// leave as an unchecked RuntimeException.
			throw new java.io.FileNotFoundException(file.toURI().toString()); 
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public FileReader(String fileName) throws java.io.FileNotFoundException {
		this(new File(fileName));
	}

	public void close() throws IOException {
		isr.close();
	}

	public String getEncoding() {
		return isr.getEncoding();
	}

	public int read() throws IOException {
		return isr.read();
	}

    public int read(char[] cbuf, int offset, int length) throws IOException {
        return isr.read(cbuf, offset, length);
    }

    public boolean ready() throws IOException {
    	return isr.ready();
    }

    public void mark(int readAheadLimit) throws IOException {
    	isr.mark(readAheadLimit);
    }

    public boolean markSupported() {
    	return isr.markSupported();
    }

    public int read(char[] cbuf) throws IOException {
    	return isr.read(cbuf);
    }

    public void reset() throws IOException {
    	isr.reset();
    }

    public long skip(long n) throws IOException {
    	return isr.skip(n);
    }

	public java.io.File getFile() {
		return file;
	}

}
