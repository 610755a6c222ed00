/*
 * Drives the explorer's tree through its action commands (newfile, newfolder, copy, cut, paste,
 * delete, rename) on folders below /home/guest. Each test checks the files on the host root, the
 * children the FileSystemModel reports and the rows the tree shows. A fresh explorer is built
 * before each test, but files persist in the shared root, so each test uses its own folder names.
 * Errors appear as text in the status bar's first label.
 */
package jvs.vfs.tools;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import jvs.vfs.TestRoot;

import x.java.io.File;

public class FileTreeTest {
	private FileExplorer explorer;
	private FileTree tree;
	private FileSystemModel model;

	@BeforeClass
	public static void setUpRoot() throws Exception {
		TestRoot.init();
	}

	@Before
	public void setUp() {
		explorer = new FileExplorer();
		tree = explorer.getTree();
		model = (FileSystemModel) tree.getModel();
	}

	private File dir(String path) throws Exception {
		// Writing a.txt also creates the folder on the host, so each folder made this way starts
		// with one file.
		TestRoot.write(path + "/a.txt", "A");
		return new File(path);
	}

	private void run(String path, String command) {
		// Selects the file, then fires the command as a menu would, with the tree as the event
		// source.
		explorer.setSelectedFile(new File(path));
		tree.actionPerformed(new ActionEvent(tree, 0, command));
	}

	private List<String> children(String path) {
		File f = new File(path);
		List<String> names = new ArrayList<>();
		// Asks the model directly, in the model's order, and collects each child's toString name.
		for (int i = 0; i < model.getChildCount(f); i++) {
			names.add(model.getChild(f, i).toString());
		}
		return names;
	}

	/** The rows that the tree shows below an expanded folder. */
	private List<String> shown(String path) {
		// Only rows whose parent is the folder count, so the folder must be expanded, which
		// selecting one of its children does.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath p = tree.getPathForRow(i);
			if (p.getParentPath() != null && p.getParentPath().getLastPathComponent().equals(new File(path))) {
				names.add(p.getLastPathComponent().toString());
			}
		}
		return names;
	}

	private String status() {
		// The status bar's first component is the label holding the last message.
		return ((JLabel) explorer.statusbar.getComponent(0)).getText();
	}

	@Test
	public void newFileAndNewFolder() throws Exception {
		dir("/home/guest/n");
		assertEquals("[a.txt]", children("/home/guest/n").toString());
		// newfile on a folder creates inside it. newfolder on a file creates next to it, in the
		// file's folder.
		run("/home/guest/n", "newfile");
		assertTrue(new File("/home/guest/n/New_File").isFile());
		run("/home/guest/n/a.txt", "newfolder");
		assertTrue(new File("/home/guest/n/New_Folder").isDirectory());
		assertEquals("[a.txt, New_File, New_Folder]", children("/home/guest/n").toString());
		// New entries appear in this order in both the model and the visible rows.
		assertEquals("[a.txt, New_File, New_Folder]", shown("/home/guest/n").toString());
	}

	@Test
	public void copyAndPaste() throws Exception {
		dir("/home/guest/c1");
		dir("/home/guest/c2");
		TestRoot.write("/home/guest/c2/b.txt", "B");
		run("/home/guest/c2/b.txt", "copy");
		// Pasting onto a file puts the copy in that file's folder, and copy leaves the source in
		// c2.
		run("/home/guest/c1/a.txt", "paste");
		assertEquals("B", new File("/home/guest/c1/b.txt").getContent());
		assertEquals("[a.txt, b.txt]", children("/home/guest/c1").toString());
		assertEquals("[a.txt, b.txt]", children("/home/guest/c2").toString());
		assertEquals("[a.txt, b.txt]", shown("/home/guest/c1").toString());
		// A second paste finds b.txt already in c1 and reports it in the status bar instead of
		// overwriting.
		run("/home/guest/c1", "paste");
		assertEquals("File exists: b.txt", status());
		TestRoot.write("/home/guest/c2/sub/s.txt", "S");
		// Copying a folder pastes it whole, subfolders included, as c1/c2.
		run("/home/guest/c2", "copy");
		run("/home/guest/c1", "paste");
		assertEquals("A", new File("/home/guest/c1/c2/a.txt").getContent());
		assertEquals("S", new File("/home/guest/c1/c2/sub/s.txt").getContent());
	}

	@Test
	public void cutAndPaste() throws Exception {
		dir("/home/guest/m1");
		dir("/home/guest/m2");
		dir("/home/guest/m3");
		TestRoot.write("/home/guest/m1/b.txt", "B");
		run("/home/guest/m1/b.txt", "cut");
		run("/home/guest/m2", "paste");
		assertEquals("B", new File("/home/guest/m2/b.txt").getContent());
		assertFalse(new File("/home/guest/m1/b.txt").exists());
		assertEquals("[a.txt]", children("/home/guest/m1").toString());
		assertEquals("[a.txt, b.txt]", children("/home/guest/m2").toString());
		assertEquals("[a.txt]", shown("/home/guest/m1").toString());
		// The cut b.txt has already moved, so a second paste adds nothing to m3.
		run("/home/guest/m3/a.txt", "paste");
		assertEquals("[a.txt]", children("/home/guest/m3").toString());
		assertEquals("[a.txt]", shown("/home/guest/m3").toString());
	}

	@Test
	public void popupNeedsASelection() throws Exception {
		dir("/home/guest/p");
		// The popup object is kept, and verifyPopup enables or disables its items for the current
		// selection.
		JPopupMenu popup = tree.createPopup();
		run("/home/guest/p/a.txt", "copy");
		// A copy is pending, yet with nothing selected every item, paste included, must be
		// disabled.
		tree.clearSelection();
		tree.verifyPopup();
		for (Component c : popup.getComponents()) {
			if (c instanceof JMenuItem) {
				assertFalse(((JMenuItem) c).getText(), c.isEnabled());
			}
		}
		explorer.setSelectedFile(new File("/home/guest/p"));
		tree.verifyPopup();
		// With a folder selected, at least the first item is enabled again.
		assertTrue(((JMenuItem) popup.getComponent(0)).isEnabled());
	}

	@Test
	public void delete() throws Exception {
		// Made in this order, so d holds a.txt plus the non-empty folder full.
		dir("/home/guest/d/full");
		dir("/home/guest/d");
		run("/home/guest/d/a.txt", "delete");
		assertFalse(new File("/home/guest/d/a.txt").exists());
		assertEquals("[full]", children("/home/guest/d").toString());
		// Deleting a non-empty folder fails with a status message, and the tree still shows the
		// folder.
		run("/home/guest/d/full", "delete");
		assertEquals("Cannot delete: full", status());
		assertEquals("[full]", shown("/home/guest/d").toString());
	}

	private JTextField editor(Container c) {
		// Depth-first search for the first text field, which finds the cell editor inside the
		// tree's components.
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField) {
				return (JTextField) child;
			}
			if (child instanceof Container && editor((Container) child) != null) {
				return editor((Container) child);
			}
		}
		return null;
	}

	@Test
	public void renameInPlace() throws Exception {
		dir("/home/guest/r");
		TestRoot.write("/home/guest/r/b.txt", "B");
		// rename starts in-place editing of the selected row, with the current name in the field.
		run("/home/guest/r/a.txt", "rename");
		assertTrue(tree.isEditing());
		JTextField field = editor(tree);
		assertEquals("a.txt", field.getText());
		field.setText("z.txt");
		// Ending the edit commits the typed name as a rename on disk.
		tree.stopEditing();
		assertEquals("A", new File("/home/guest/r/z.txt").getContent());
		assertFalse(new File("/home/guest/r/a.txt").exists());
		assertEquals("[b.txt, z.txt]", children("/home/guest/r").toString());
		run("/home/guest/r/z.txt", "rename");
		// Renaming onto an existing name is refused with a status message, and b.txt keeps its
		// content.
		editor(tree).setText("b.txt");
		tree.stopEditing();
		assertEquals("File exists: b.txt", status());
		assertEquals("B", new File("/home/guest/r/b.txt").getContent());
		assertEquals("[b.txt, z.txt]", shown("/home/guest/r").toString());
	}

	@Test
	public void setSelectedFileSelectsDeepPath() throws Exception {
		TestRoot.write("/home/guest/deep/er/f.txt", "F");
		File f = new File("/home/guest/deep/er/f.txt");
		explorer.setSelectedFile(f);
		assertEquals(f, explorer.getSelectedFile());
		// Six path elements, /, home, guest, deep, er and f.txt, so every folder on the way was
		// expanded into the tree.
		assertEquals(6, tree.getSelectionPath().getPathCount());
		assertTrue(tree.isExpanded(tree.getSelectionPath().getParentPath()));
	}
}
