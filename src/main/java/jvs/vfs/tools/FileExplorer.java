package jvs.vfs.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import jvs.vfs.FileSystem;

import x.java.io.File;

/**
 * Explorer: a FileTree over the whole VFS with a status bar for its errors.
 */
public class FileExplorer extends JPanel {
	private static final long serialVersionUID = 1L;

	public StatusBar statusbar = new StatusBar();
	private FileTree tree;

	public FileExplorer() {
		tree = new FileTree(this, new FileSystemModel(FileSystem.getFileSystem().getRoot()));
		setLayout(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
		add(statusbar, BorderLayout.SOUTH);
	}

	public File getSelectedFile() {
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (File) path.getLastPathComponent();
	}

	/**
	 * Expands the tree down to the file and selects it.
	 */
	public void setSelectedFile(File file) {
		LinkedList list = new LinkedList();
		for (File f = file; f != null; f = (File) f.getParentFile()) {
			list.addFirst(f);
		}
		TreePath path = new TreePath(list.toArray());
		tree.expandPath(path.getParentPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	FileTree getTree() {
		return tree;
	}

	/**
	 * Shows a component in a frame on the desktop, or in a window of its own when there is no
	 * desktop.
	 */
	public static void showFrame(final String title, final Component c) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (Desktop.desktop != null) {
					BaseFrame frame = new BaseFrame(title) {
						private static final long serialVersionUID = 1L;

						protected Component buildUI() {
							return c;
						}
					};
					Desktop.desktop.add(frame);
					frame.setVisible(true);
					try {
						frame.setSelected(true);
					} catch (java.beans.PropertyVetoException e) {
					}
				} else {
					JFrame frame = new JFrame(title);
					frame.getContentPane().add(c);
					frame.setSize(500, 450);
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					frame.setVisible(true);
				}
			}
		});
	}

	public static void main(String[] args) {
		FileExplorer explorer = new FileExplorer();
		if (args.length > 0) {
			explorer.setSelectedFile(new File(args[0]));
		}
		showFrame("File Explorer", explorer);
	}
}
