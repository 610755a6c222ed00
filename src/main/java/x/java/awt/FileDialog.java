package x.java.awt;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;

import x.javax.swing.JFileChooser;

/**
 * A file dialog in the manner of java.awt.FileDialog, built on a file chooser.
 * If the filenameFilter property is set, only the files accepted by the filter are shown.
 */
public class FileDialog extends JFileChooser {

	/**
	 * Any mode other than SAVE opens an open dialog.
	 */
	public static final int LOAD = 0;
	public static final int SAVE = 1;

	private int mode = LOAD;
	private Component parent = null;

	private FilenameFilter filter = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Result of the most recent show(). getFile compares it with APPROVE_OPTION.
	 */
	private int rc;

	public FileDialog(Component parent) {
		this(parent, "", LOAD);
	}

	public FileDialog(Component parent, String title) {
		this(parent, title, LOAD);
	}

	public FileDialog(Component parent, String title, int mode) {
		this.parent = parent;
		this.mode = mode;

		super.setDialogTitle(title);
		int dialogType = (mode == SAVE) ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG;
		super.setDialogType(dialogType);
		// Allows one file and no directories, since getFile returns a single name.
		super.setMultiSelectionEnabled(false);
		super.setFileSelectionMode(JFileChooser.FILES_ONLY);
	}

	/**
	 * @return the directory of this file dialog.
	 */
	public String getDirectory() {
		return super.getCurrentDirectory().getAbsolutePath();
	}

	/**
	 * @return the selected file of this file dialog, or null if the dialog was not approved.
	 */
	public String getFile() {
		File f = super.getSelectedFile();
		// Only the name is returned, without its directory. Combine it with getDirectory for a
		// full path.
		return (f != null && rc == JFileChooser.APPROVE_OPTION) ?
				f.getName() : null;
	}

	/**
	 * Sets the directory of this file dialog window to be the specified directory.
	 * @param dir - the specified directory
	 */
	public void setDirectory(String dir) {
		super.setCurrentDirectory(new x.java.io.File(dir));
	}

	/**
	 * Sets the selected file for this file dialog window to be the specified file.
	 * @param file - the file being set
	 */
	public void setFile(String file) {
		// The name is resolved against the current directory, so call setDirectory before setFile.
		super.setSelectedFile(new x.java.io.File(this.getDirectory(), file));
	}

	public void addNotify() {
		super.addNotify();
	}

	/**
	 * @return the filter property of this file dialog.
	 */
	public FilenameFilter getFilenameFilter() {
		return filter;
	}

	/**
	 * Returns the mode property of the file dialog which determines if this file dialog is for loading or saving.
	 * @return the mode of this file dialog.
	 */
	public int getMode() {
		return mode;
	}

	protected String paramString() {
		return super.paramString();
	}

	/**
	 * Sets the filter of the file dialog to the argument filter. A filter on the directory is used to only show those
	 * files of interest. @see java.io.FilenameFilter
	 * @param filter - the file filter
	 */
	public synchronized void setFilenameFilter(FilenameFilter filter) {
		this.filter = filter;
		// Replaces the chooser's current filter with one that passes each file's parent directory
		// and name to filter.
		super.setFileFilter(new MyFileFilter(filter));
	}

	/**
	 * Sets the mode of the file dialog to be saving or loading based on the arugument mode.
	 * @param mode - the mode for the file dialog
	 */
	public void setMode(int mode) {
		this.mode = mode;
		int dialogType = (this.mode == SAVE) ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG;
		super.setDialogType(dialogType);
	}

	/**
	 * Pops up this file dialog as a save or open dialog, depending on the mode.
	 */
	public void show() {
		if (this.mode == SAVE) {
			rc = super.showSaveDialog(parent);
		} else {
			rc = super.showOpenDialog(parent);
		}
	}

}
