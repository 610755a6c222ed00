package x.java.util.jar;

import java.io.IOException;

import x.java.io.File;

/**
 * JarFile implementation that opens a local copy of a VFS file.
 * <p>
 * The copy is deleted when the file is closed.
 * <p>
 *
 */
public class JarFile extends java.util.jar.JarFile {

    private File file = null;

    public JarFile(String name) throws IOException {
        this(new File(name),true,java.util.zip.ZipFile.OPEN_READ);
    }

    public JarFile(java.io.File file) throws IOException {
        // The cast requires an x.java.io.File; a plain java.io.File throws ClassCastException.
        this((File)file,true,java.util.zip.ZipFile.OPEN_READ);
    }

    public JarFile(String name, boolean verify) throws IOException {
        this(new File(name), verify, java.util.zip.ZipFile.OPEN_READ);
    }

    public JarFile(java.io.File file, boolean verify) throws IOException {
        this((File)file, verify, java.util.zip.ZipFile.OPEN_READ);
    }

   /**
    * The cast selects the private x.java.io.File overload; without it this constructor would call
    * itself.
    */
   public JarFile(java.io.File file, boolean verify, int mode) throws IOException {
       this((File)file, verify, mode);
   }

    private JarFile(File file, boolean verify, int mode) throws IOException {
        // The base class opens the local copy from replicate(), while the field keeps the VFS file
        // for getName().
        super(file.replicate(), verify, mode);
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
        // super.getName() is the local copy's path. Closing first releases its handle before
        // deletion, and the delete result is ignored.
        new java.io.File(super.getName()).delete();
    }

    /**
     * Return our original file path. (Without the copy)
     *
     * @see java.util.zip.ZipFile#getName()
     */
    @Override
    public String getName() {
        // Reports the VFS path, not the local copy's.
        return file.getPath();
    }

}
