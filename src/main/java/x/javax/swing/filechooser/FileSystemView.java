/*
 * Swing FileSystemView whose file objects are x.java.io.File instances and whose roots, home and
 * default directories come from the VFS FileSystem held in a static field. Root, folder and
 * plain-file icons are read once from the look-and-feel in the static block. A file's icon is
 * found by extension: a temporary local file with that extension is created, the platform view is
 * asked for its icon, and the result is cached. Root checks cast their argument to x.java.io.File,
 * so only VFS files may be passed.
 */
package x.javax.swing.filechooser;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.UIManager;

import jvs.vfs.FileSystem;

/**
 * FileSystemView that creates VFS based File objects (x.java.io.File).
 * <p>
 * 
 */
public class FileSystemView extends javax.swing.filechooser.FileSystemView {
	private static FileSystem fs = FileSystem.getFileSystem();

	private static Icon rootIcon = null;

	private static Icon folderIcon = null;

	private static Icon fileIcon = null;

	/**
	 * Maps an extension with its dot, such as ".pdf", to its icon; one map serves all views and
	 * entries are never removed.
	 */
	private static Hashtable icons = new Hashtable();

	static {
		// A failure here leaves the icons null, so getIcon and getSystemIcon then return null for
		// roots and folders.
		try {
			javax.swing.filechooser.FileSystemView.getFileSystemView();
			rootIcon = (Icon) UIManager.get("FileView.hardDriveIcon");
			folderIcon = (Icon) UIManager.get("FileView.directoryIcon");
			fileIcon = (Icon) UIManager.get("FileView.fileIcon");
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the system icon for the file name's extension, cached per extension.
	 * 
	 * @param fileName
	 * @return
	 */
	private static Icon getFileIcon(String fileName) {
		// For "report.final.pdf" the last dot gives ".pdf", and a temporary file "icon….pdf"
		// supplies the icon. A name without a dot gets fileIcon; on an IOException fileIcon is
		// returned uncached, so the next call tries again.
		int idx = fileName.lastIndexOf(".");
		if (idx == -1) {
			return fileIcon;
		} else {
			String ext = fileName.substring(idx);

			Icon icon = (Icon) icons.get(ext);
			if (icon == null) {
				try {
					javax.swing.filechooser.FileSystemView fsv = javax.swing.filechooser.FileSystemView
							.getFileSystemView();
					File f = File.createTempFile("icon", ext);
					icon = fsv.getSystemIcon(f);

					icons.put(ext, icon);
					f.delete();
				} catch (IOException e) {
					icon = fileIcon;
				}
			}

			return icon;
		}
	}

	/**
	 * Returns a new view on every call; being static it hides the superclass method, so the class
	 * named in the call decides which one runs.
	 */
	public static javax.swing.filechooser.FileSystemView getFileSystemView() {
		return new FileSystemView();
	}

	/**
	 * Creates a new instance of FileSystemView
	 */
	public FileSystemView() {
	}

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		// "New_Folder", or "New_Folder_2" and on when that name is taken; a failed mkdir is an
		// IOException.
		File f = new x.java.io.File(containingDir, "New_Folder");
		// With New_Folder and New_Folder_2 present, i=2 finds _2 taken and i=3 yields
		// New_Folder_3.
		for (int i = 2; f.exists(); i++)
			f = new x.java.io.File(containingDir, "New_Folder_" + i);
		if (!f.mkdir())
			throw new IOException();
		return f;
	}

	@Override
	public File createFileObject(File dir, String filename) {
		return new x.java.io.File(dir, filename);
	}

	@Override
	public File createFileObject(String path) {
		return new x.java.io.File(path);
	}

	/**
	 * Every root request maps to the single VFS root, whatever f is.
	 */
	@Override
	protected File createFileSystemRoot(File f) {
		return fs.getRoot();
	}

	@Override
	public File getChild(File parent, String fileName) {
		return new x.java.io.File(parent, fileName);
	}

	@Override
	public File getDefaultDirectory() {
		return fs.getDefaultDirectory();
	}

	/**
	 * @see javax.swing.filechooser.FileSystemView#getFiles(File, boolean)
	 */
	@Override
	public File[] getFiles(File dir, boolean useFileHiding) {
		// A null dir, and a null or empty listing from listFiles, all give an empty array rather
		// than null.
		if (dir == null)
			return new x.java.io.File[0];

		File[] files;
		if (useFileHiding) {
			files = dir.listFiles(new java.io.FileFilter() {

				public boolean accept(File pathname) {
					if (pathname.isHidden())
						return false;
					else
						return true;
				}

			});
		} else {
			files = dir.listFiles();
		}

		if ((files == null) || (files.length == 0))
			return new x.java.io.File[0];
		else
			return files;
	}

	@Override
	public File getHomeDirectory() {
		return fs.getHomeDirectory();
	}

	@Override
	public File getParentDirectory(File dir) {
		if (dir == null)
			return null;
		else
			return dir.getParentFile();
	}

	@Override
	public File[] getRoots() {
		return fs.listRoots();
	}

	@Override
	public String getSystemDisplayName(File f) {
		// Only the VFS root is shown as "VFS"; other files show their plain name.
		if (isRoot(f))
			return "VFS";
		else
			return f.getName();
	}

	/**
	 * Same choice as getSystemIcon, but static and calling fs.isRoot directly, so no view instance
	 * is needed.
	 */
	public static Icon getIcon(File f) {
		if (fs.isRoot((x.java.io.File) f))
			return rootIcon;
		if (f.isDirectory())
			return folderIcon;
		return getFileIcon(f.getName());
	}

	@Override
	public Icon getSystemIcon(File f) {
		if (isRoot(f))
			return rootIcon;
		if (f.isDirectory())
			return folderIcon;
		return getFileIcon(f.getName());
	}

	@Override
	public String getSystemTypeDescription(File f) {
		try {
			if (f.isDirectory())
				return "";
			// "Archive.TAR" gives "tar"; for "README" lastIndexOf is -1, so substring(0) gives the
			// whole name, "readme". Directories give "" and any exception gives null.
			String n = f.getName();
			int idx = n.lastIndexOf(".");
			return n.substring(idx + 1).toLowerCase();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean isComputerNode(File dir) {
		return false;
	}

	@Override
	public boolean isDrive(File dir) {
		// Only the VFS root counts as a drive, compared with equals.
		return dir.equals(fs.getRoot());
	}

	@Override
	public boolean isFileSystem(File f) {
		return true;
	}

	@Override
	public boolean isFileSystemRoot(File dir) {
		return fs.isRoot((x.java.io.File) dir);
	}

	@Override
	public boolean isFloppyDrive(File dir) {
		return false;
	}

	@Override
	public boolean isHiddenFile(File f) {
		return f.isHidden();
	}

	@Override
	public boolean isParent(File folder, File file) {
		// Only the direct parent matches; a grandchild of folder gives false.
		return folder.equals(file.getParentFile());
	}

	@Override
	public boolean isRoot(File f) {
		// A File that is not an x.java.io.File throws ClassCastException here.
		return fs.isRoot((x.java.io.File) f);
	}

	@Override
	public Boolean isTraversable(File f) {
		// A new Boolean object is built on every call.
		return new Boolean(f.isDirectory());
	}

}
