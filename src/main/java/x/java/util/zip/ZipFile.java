package x.java.util.zip;

import java.io.IOException;
import java.util.zip.ZipException;

import x.java.io.File;

/**
 * ZipFile implementation that opens a local copy of a VFS file.
 * <p>
 * The copy is deleted when the file is closed.
 * <p>
 *
 */
public class ZipFile extends java.util.zip.ZipFile {

    private File file = null;

    public ZipFile(String name) throws IOException {
        this(new File(name),ZipFile.OPEN_READ);
    }

    public ZipFile(java.io.File file) throws ZipException, IOException {
        // The cast requires an x.java.io.File; a plain java.io.File throws ClassCastException.
        this((File)file,ZipFile.OPEN_READ);
    }

    public ZipFile(java.io.File file, int mode) throws IOException {
        // The cast selects the private overload; without it this constructor would call itself.
        this((File)file,mode);
    }

    private ZipFile(File file, int mode) throws IOException {
        // The base class reads the local copy, and the field keeps the VFS file for getName().
        super(file.replicate(), mode);
        this.file = file;
    }

    /**
     * Deletes the local copy created in the constructor when the file is closed.
     *
     * @throws IOException
     * @see java.util.zip.ZipFile#close()
     */
    @Override
    public void close() throws IOException {
        super.close();
        // super.getName() is the local copy's path, deleted only after the handle is closed.
        new java.io.File(super.getName()).delete();
    }

    /**
     * Return our original file path. (Without the copy)
     *
     * @see java.util.zip.ZipFile#getName()
     */
    @Override
    public String getName() {
        return file.getPath();
    }

}
