/*
 * Maps each virtual-file operation onto a java.io.File built lazily from the base class's uri.
 * Most queries and changes pass straight to that File. Copies between files and streams move bytes
 * through a fixed-size buffer. Most failures are passed to debug and reported as false or null,
 * but getInputStream throws instead. Links, attributes, length, content type and encoding are not
 * supported, so those calls return false or null.
 */
package jvs.vfs.local;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import jvs.vfs.IFileBaseImpl;

/**
 * File Interface Implementation for local file systems.
 */
public class LocalFileImpl extends IFileBaseImpl {
    /**
     * Chunk size for the byte transfers in copy, setInputStream and setOutputStream.
     */
    private static final int BUFSIZE = 1024;
    
    //hide JVM java.io implementation here:
    private File file = null;
    
    /**
     * Contructor
     */
    public LocalFileImpl(URI uri) {
        super(uri);
    }
    
    /**
     * Built on first use, so constructing the object never touches the uri. Synchronized so that
     * concurrent first callers share one File. new File(URI) accepts only absolute, hierarchical
     * file-scheme URIs and throws IllegalArgumentException for any other.
     */
    private synchronized File getFile() {
        if (file == null) {
            file = new File(uri);
        }
        return file;
    }

    public boolean canRead() {
        return getFile().canRead();
    }
    public boolean canWrite() {
        return getFile().canWrite();
    }
    /**
     * Writes to a file-scheme destination directly and to any other through its URL connection's
     * output stream. Any failure, including a scheme that cannot open one, is logged and returned
     * as false.
     */
    public boolean copy(URI uri) {
        try (InputStream in = new FileInputStream(getFile());
             OutputStream out = uri.getScheme().equalsIgnoreCase("file") ? new FileOutputStream(new File(uri))
                 : uri.toURL().openConnection().getOutputStream()) {
            
            // Transfer bytes from in to out
            byte[] buf = new byte[BUFSIZE];
            int len;
            // read returns -1 at end of stream, and only len bytes are written because the last
            // chunk is usually partial; for example, a 2500-byte file is moved as 1024, 1024 and
            // 452 bytes.
            while ((len = in.read(buf, 0, BUFSIZE)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
            
        } catch (Exception e) {
            debug(e);
            return false;
        }
    }

    public boolean create() {
        try {
            // createNewFile returns false when the file already exists; an IOException is passed
            // to debug and also gives false.
            return getFile().createNewFile();
        } catch (IOException e) {
            debug(e);
            return false;
        }
    }
    
    public boolean delete() {
        return getFile().delete();
    }
    public boolean exists() {
        return getFile().exists();
    }
    public String getContent() {
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(getFile()))) {
            // The buffer is sized from the length cast to int. The loop fills it over several
            // reads because one read may return fewer bytes than asked, and stops early when the
            // file has shrunk meanwhile.
            int size = (int)getFile().length();
            byte[] buf = new byte[size];
            
            int read = 0;
            int i = 0;
            for (; i < buf.length; i += read) {
               read = bis.read(buf, i, buf.length-i);
               if (read == -1) break;
            }
            // i counts only the bytes actually read; for example, if length said 10 but the file
            // now holds 6, read returns 6 and then -1, so i is 6. Bytes are decoded with the
            // platform default charset.
            return new String(buf, 0, i);
            
        } catch (Exception e) {
            debug(e);
            return null;
        }
    }
    public String getContentEncoding() {
        return null;
    }
    public String getContentType() {
        return null;
    }
    public InputStream getInputStream() {
        try {
            return new FileInputStream(getFile());
        } catch (Exception e) {
            // Unlike its siblings, this method reports failure by throwing, with the uri appended
            // to the message.
            throw new RuntimeException(e.getMessage() +": "+uri);
        }
    }
    public long getLastModified() {
        return getFile().lastModified();
    }
    public long getLength() {
       // Returns -1 for a missing file because File.length returns 0 for both a missing file and
       // an empty one.
       if (!(getFile().exists())) {
           return -1;
       } else {      
           return getFile().length();
       }
    }
    public OutputStream getOutputStream() {
        try {
            // FileOutputStream truncates existing content. Callers must check for null, which
            // stands for any failure to open.
            return new FileOutputStream(getFile());
        } catch (Exception e) {
            debug(e);
            return null;
        }
    }
    public boolean isDirectory() {
       return getFile().isDirectory();
    }
    public boolean isFile() {
        return getFile().isFile();
    }
    public boolean link(URI uri) {
        return false;
    }
    public String[] list() {
        // File.list returns null when the path is not a directory or cannot be read.
        return getFile().list();
    }
    public boolean mkdir() {
        return getFile().mkdir();
    }
    public boolean move(URI dest) {
        System.out.println("localFileImpl: "+dest);
        // Only file-scheme destinations are renamed, with renameTo's result passed back; any other
        // scheme returns false without copying.
        if (dest.getScheme().equalsIgnoreCase("file")) {
            return getFile().renameTo(new File(dest));
        } else {
            return false;
        }
        
    }
    public boolean setAttribute(String name, Object value) {
        return false;
    }
    public boolean setContent(String s) {
        try {
            // The inner try closes the writer before true is returned, so the text is flushed by
            // then; FileWriter encodes with the platform default charset.
            try (FileWriter out = new FileWriter(getFile())) {
                out.write(s);
            }
            return true;
        } catch (Exception e) {
            debug(e);
            return false;
        }
    }
    public boolean setContentEncoding(String encoding) {
        return false;
    }
    public boolean setContentType(String mimeType) {
        return false;
    }
    /**
     * Replaces this file's content with the given stream. Both streams are closed.
     */
    public boolean setInputStream(InputStream in) {
        // Listing the caller's stream in the resource list closes it as well, whether or not the
        // copy succeeds.
        try (in; OutputStream out = new FileOutputStream(getFile())) {
            
            // Transfer bytes from in to out
            byte[] buf = new byte[BUFSIZE];
            int len;
            while ((len = in.read(buf, 0, BUFSIZE)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
            
        } catch (Exception e) {
            debug(e);
            return false;
        }
    }
    public boolean setLastModified(long time) {
        return getFile().setLastModified(time);
    }
    public boolean setLength(long len) {
        return false;
    }
    public boolean setOutputStream(OutputStream out) {
        // Copies this file's bytes into the given stream, then closes both streams.
        try (out; InputStream in = new FileInputStream(getFile())) {
            
            // Transfer bytes from in to out
            byte[] buf = new byte[BUFSIZE];
            int len;
            while ((len = in.read(buf, 0, BUFSIZE)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
            
        } catch (Exception e) {
            debug(e);
            return false;
        }
    }

    public void deleteOnExit() {
       // The deletion is carried out only when the JVM terminates normally.
       getFile().deleteOnExit();
    }
}
