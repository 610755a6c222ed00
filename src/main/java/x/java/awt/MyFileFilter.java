/*
 * Adapts a java.io.FilenameFilter to the Swing chooser's FileFilter by splitting each file into
 * its parent directory and name; FileDialog.setFilenameFilter installs it.
 */
package x.java.awt;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

class MyFileFilter extends FileFilter {
	private FilenameFilter filter = null;

	public MyFileFilter(FilenameFilter filter) {
		this.filter = filter;
	}

	public boolean accept(File pathname) {
		File dir = pathname.getParentFile();
		String name = pathname.getName();
		// A null filter, as setFilenameFilter(null) gives, accepts every file.
		return filter == null || filter.accept(dir, name);
	}

	/**
	 * Fixed label shown in the chooser's filter list, whatever filter is wrapped.
	 */
	public String getDescription() {
		return "*.*";
	}
}
