package jvs.vfs.tools;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jvs.vfs.FileSystem;

import x.java.io.File;

/**
 * Tree view whose nodes are File objects from a FileSystemModel. It is the ActionListener for
 * every popup item and acts as the CellEditorListener during a rename.
 */
public class FileTree extends JTree implements ActionListener, CellEditorListener {
	private static final long serialVersionUID = 1L;
	private JPopupMenu popup;
	/**
	 * Clipboard for cut/copy. Each of those commands sets one path and clears the other, so paste
	 * sees at most one of them set.
	 */
	private TreePath cutPath = null;
	private TreePath copyPath = null;

	private JMenuItem openmi;
	private JMenuItem browsemi;
	private JMenuItem runmi;
	private JMenuItem newfilemi;
	private JMenuItem newfoldermi;
	private JMenuItem cutmi;
	private JMenuItem copymi;
	private JMenuItem pastemi;
	private JMenuItem deletemi;
	private JMenuItem renamemi;
	private JMenuItem mountmi;	
	private JMenuItem propertiesmi;
	private JMenu openwith;
	private FileExplorer owner;

	public FileTree(FileExplorer owner, TreeModel model) {
		super(model);
        this.owner = owner;
		setEditable(true);
		// Every popup command works on getSelectionPath(), so only one path may be selected at a
		// time.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		DefaultTreeCellRenderer renderer = new MyCellRenderer();
		setCellRenderer(renderer);
		setCellEditor(new MyCellEditor(this, renderer));
		popup = createPopup();
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent me) {
				if(me.isPopupTrigger() || me.getButton() == MouseEvent.BUTTON3) {
					// Menu enablement is recomputed right before showing, so it matches the
					// current selection and clipboard.
					verifyPopup();
					popup.show((JComponent)me.getSource(), me.getX(), me.getY());
				}
			}
			
			public void mousePressed(MouseEvent me) {
				int selRow = getRowForLocation(me.getX(), me.getY());
				TreePath path = getPathForLocation(me.getX(), me.getY());
				// A press outside any row gives -1 and is ignored, so path is non-null in the
				// double-click branch.
				if(selRow == -1) {					
				} else if(me.getClickCount() == 1) {					
				} else if(me.getClickCount() == 2) {
					File f = (File)path.getLastPathComponent();
					try {
						Shell.launch(f);
					} catch(Exception e) {
						showStatus(e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Every command acts on the selection, so everything is enabled only for a selection; Paste
	 * also needs the clipboard.
	 */
	protected void verifyPopup() {
		openmi.setEnabled(false);
		browsemi.setEnabled(false);
		openwith.setEnabled(false);
		runmi.setEnabled(false);
		newfilemi.setEnabled(false);
		newfoldermi.setEnabled(false);
		cutmi.setEnabled(false);
		copymi.setEnabled(false);
		pastemi.setEnabled(false);
		deletemi.setEnabled(false);
		renamemi.setEnabled(false);
		mountmi.setEnabled(false);
		propertiesmi.setEnabled(false);		
		boolean isdir = false;
		boolean isfile = false;
		boolean isroot = false;
		boolean ismp = false;
		TreePath p = getSelectionPath();
		if(p != null) {
			File f = (File)p.getLastPathComponent();
			isdir = f.isDirectory();
			isfile = !isdir;
			isroot = FileSystem.getFileSystem().isRoot(f);
			ismp = FileSystem.getFileSystem().isMountPoint(f);
		}
		if(p != null) {
			openmi.setEnabled(true);
			browsemi.setEnabled(true);
			openwith.setEnabled(true);
			runmi.setEnabled(true);
			newfilemi.setEnabled(isdir);
			newfoldermi.setEnabled(isdir);
			// The root may be copied but never cut, deleted or renamed.
			cutmi.setEnabled(!isroot);
			copymi.setEnabled(true);
			deletemi.setEnabled(!isroot);
			renamemi.setEnabled(!isroot);
			mountmi.setEnabled(isdir || ismp);
			propertiesmi.setEnabled(true);
			pastemi.setEnabled(cutPath != null || copyPath != null);
		}
		// One menu item serves both commands by swapping its label and command. With no selection
		// ismp stays false, so it reads Mount.
		mountmi.setText(ismp ? "Unmount" : "Mount");
		mountmi.setActionCommand(ismp ? "unmount" : "mount");
	}	

	private JMenuItem createMenuItem(JPopupMenu p, String name, String cmd) {
		JMenuItem mi = new JMenuItem(name);
		mi.addActionListener(this);
		mi.setActionCommand(cmd);
		p.add(mi);
		return mi;
	}
	
	private JMenuItem createMenuItem(JMenu p, String name, String cmd) {
		JMenuItem mi = new JMenuItem(name);
		mi.addActionListener(this);
		mi.setActionCommand(cmd);
		p.add(mi);
		return mi;
	}

	protected JPopupMenu createPopup() {
		JPopupMenu p = new JPopupMenu();
		
		openmi = createMenuItem(p, "Open", "open");		
		browsemi = createMenuItem(p, "Browse", "browse");
		openwith = new JMenu("Open With");
		// Open With commands have the form "open.<program>". actionPerformed strips the prefix and
		// passes the rest to Shell.exec.
		createMenuItem(openwith, "Music Player (jlgui)", "open.jlgui");
	    createMenuItem(openwith, "Image Viewer (niffler)", "open.niffler");		
		createMenuItem(openwith, "Notepad", "open.notepad");
		createMenuItem(openwith, "Bean Shell", "open.bsh");
		createMenuItem(openwith, "Antelope", "open.antelope");
		createMenuItem(openwith, "File Explorer", "open.fe");
		p.add(openwith);		
		p.addSeparator();
		
		runmi = createMenuItem(p, "Run...", "run");
		p.addSeparator();
		
		newfilemi = createMenuItem(p, "New File", "newfile");
		newfoldermi = createMenuItem(p, "New Folder", "newfolder");
		p.addSeparator();
		
		cutmi = createMenuItem(p, "Cut", "cut");
		copymi = createMenuItem(p, "Copy", "copy");
		pastemi = createMenuItem(p, "Paste", "paste");				
		p.addSeparator();
		
		deletemi = createMenuItem(p, "Delete", "delete");
		renamemi = createMenuItem(p, "Rename", "rename");
		p.addSeparator();
		
		mountmi = createMenuItem(p, "Mount", "mount");
		p.addSeparator();
            
		propertiesmi = createMenuItem(p, "Properties", "properties");
		
		return p;
	}

	/**
	 * Every command acts on f, the last component of the single selected path.
	 */
	public void actionPerformed(ActionEvent ae) {
		TreePath path = getSelectionPath();
		File f = (File)path.getLastPathComponent();
		if(ae.getActionCommand().equals("open")) {
			try {
				Shell.launch(f);
			} catch(Exception e) {
				showStatus(f + ": " + e.getMessage());
			}		
		} else if(ae.getActionCommand().equals("browse")) {
			try {
				Shell.exec("browse", new String[]{f.getPath()});
			} catch(Exception e) {
				showStatus(f + ": " + e.getMessage());				
			}
		} else if(ae.getActionCommand().startsWith("open.")) {
			String cmd = ae.getActionCommand();
			// Only the text up to the first dot is removed: "open.notepad" gives "notepad", and
			// "open.a.b" gives "a.b".
			int idx = cmd.indexOf(".");
			cmd = cmd.substring(idx + 1);
			System.out.println("cmd: " + cmd);
			try {
				Shell.exec(cmd, new String[]{f.getPath()});
			} catch(Exception e) {
				showStatus(cmd + ": " + e.getMessage());							
			}
		} else if(ae.getActionCommand().equals("run")) {
			try {
				Frame frame = JOptionPane.getFrameForComponent(this);
				String cmd = JOptionPane.showInputDialog(frame, "Enter command below:\n", "Run...", JOptionPane.PLAIN_MESSAGE);				
				// A null result means the dialog was dismissed. An empty command is silently
				// ignored.
				if(cmd == null) return;
				if(cmd.length() > 0) {
					Shell.exec(cmd, new String[]{f.getPath()});
				}
			} catch(Exception e) {
				showStatus(e.getMessage());							
			}			
		} else if(ae.getActionCommand().equals("newfile")) {
			try {
				boolean isdir = f.isDirectory();
				// The new file goes into the selected directory, or next to a selected file. path
				// is moved the same way so the event names the same parent. If "New_File" already
				// exists, nothing happens and no status is shown.
				File parent = isdir ? f : (File)f.getParentFile();
				File child = new File(parent, "New_File");
				if(child.exists()) {					
					return;
				}
				path = isdir ? path : path.getParentPath();
				FileSystemModel fsm = (FileSystemModel)getModel();
				child.createNewFile();				
				// The count is read after creation, so the new child is reported at the last
				// index: 3 existing children become 4, giving index 3.
				int nChildren = fsm.getChildCount(parent);
				int childIndices[] = {nChildren - 1};
				TreeModelEvent tme = new TreeModelEvent(this, path, childIndices, new Object[]{child});
				fsm.fireTreeNodesInserted(tme);
			} catch(Exception e) {
				showStatus(e.getMessage());
			}
		} else if(ae.getActionCommand().equals("newfolder")) {
			try {
				boolean isdir = f.isDirectory();
				// Same placement and existing-name rule as New File, with "New_Folder".
				File parent = isdir ? f : (File)f.getParentFile();
				File child = new File(parent, "New_Folder");
				if(child.exists()) {					
					return;
				}
				path = isdir ? path : path.getParentPath();
				FileSystemModel fsm = (FileSystemModel)getModel();
				child.mkdir();				
				int nChildren = fsm.getChildCount(parent);
				int childIndices[] = {nChildren - 1};
				TreeModelEvent tme = new TreeModelEvent(this, path, childIndices, new Object[]{child});
				fsm.fireTreeNodesInserted(tme);
			} catch(Exception e) {
				showStatus(e.getMessage());
			}			
		} else if(ae.getActionCommand().equals("cut")) {
			cutPath = path;
			copyPath = null;
		} else if(ae.getActionCommand().equals("copy")) {
			copyPath = path;
			cutPath = null;
		} else if(ae.getActionCommand().equals("paste")) {
			try {
				if(copyPath == null && cutPath == null) return;
				TreePath srcPath = copyPath == null ? cutPath : copyPath;
				File srcFile = (File)srcPath.getLastPathComponent();
				boolean isdir = f.isDirectory();
				// The destination is the selected directory, or the parent of a selected file. The
				// pasted item keeps its source name.
				File dest = isdir ? f : (File)f.getParentFile();
				path = isdir ? path : path.getParentPath();
				File destFile = new File(dest, srcFile.getName());
				if(destFile.exists()) {
					showStatus("File exists: " + destFile);
					return;
				}
				FileSystemModel fsm = (FileSystemModel)getModel();
				
				// The source index is taken before the move. The removal event must carry the
				// position the node held before it left its parent.
				int srcIdx = fsm.getIndexOfChild(srcFile.getParentFile(), srcFile);				
				if(copyPath != null) {
					srcFile.copy(destFile);
				} else if(cutPath != null) {
					if(!srcFile.renameTo(destFile)) {
						showStatus("Cannot move: " + srcFile);
						return;
					}
				}
				
				// The insertion event is fired after the copy or move, at the last index. For 5
				// children the index is 4, and for an empty directory it is clamped to 0.
				int idx = fsm.getChildCount(dest) - 1;
				if(idx < 0) idx = 0;
				TreeModelEvent tme = new TreeModelEvent(this, path, new int[]{idx}, new Object[]{destFile});
				fsm.fireTreeNodesInserted(tme);
				
				if(cutPath != null) {
					tme = new TreeModelEvent(this, cutPath.getParentPath(), new int[]{srcIdx}, new Object[]{srcFile});
					fsm.fireTreeNodesRemoved(tme);
					// A moved file is gone from its old place, so it can be pasted only once.
					cutPath = null;
				}				
				
			} catch(Exception e) {
				showStatus(e.getMessage());
			}
		} else if(ae.getActionCommand().equals("delete")) {
			try {
				// The index is read before deleting, because a removal event reports the node's
				// former position.
				File parent = (File)f.getParentFile();
				path = path.getParentPath();
				FileSystemModel fsm = (FileSystemModel)getModel();
				int childIndices[] = {fsm.getIndexOfChild(parent, f)};
				if(!f.delete()) {
					showStatus("Cannot delete: " + f);
					return;
				}
				TreeModelEvent tme = new TreeModelEvent(this, path, childIndices, new Object[]{f});
				fsm.fireTreeNodesRemoved(tme);
			} catch(Exception e) {
				showStatus(e.getMessage());
			}
		} else if(ae.getActionCommand().equals("rename")) {
			// The listener is added for this one edit. editingStopped and editingCanceled remove
			// it, so repeated renames do not stack listeners.
			getCellEditor().addCellEditorListener(this);
			startEditingAtPath(path);
		} else if(ae.getActionCommand().equals("mount")) {
			try {
				Frame frame = JOptionPane.getFrameForComponent(this);
				MountDialog dialog = new MountDialog(frame, f.getPath());
				dialog.setLocationRelativeTo(owner);
				int op = dialog.showDialog();
				if(op == MessageDialog.APPROVE_OPTION) {
					FileSystem fs = FileSystem.getFileSystem();
					// The new mount replaces what lies under f, so a structure-changed event is
					// fired for the parent path instead of a node change.
					fs.mount(f.getPath(), dialog.getURI(), dialog.getOptions());
					File parent = (File)f.getParentFile();
					path = path.getParentPath();
					FileSystemModel fsm = (FileSystemModel)getModel();
					int childIndices[] = {fsm.getIndexOfChild(parent, f)};
					TreeModelEvent tme = new TreeModelEvent(this, path, childIndices, new Object[]{f});
					fsm.fireTreeStructureChanged(tme);
				}
			} catch(Exception e) {
				showStatus(e.getMessage());
			}
		} else if(ae.getActionCommand().equals("unmount")) {
			try {
				Frame frame = JOptionPane.getFrameForComponent(this);
				int op = MessageDialog.confirm(frame, "Are you sure?", "Unmount " + f.getPath());
				if(op == MessageDialog.APPROVE_OPTION) {
					FileSystem fs = FileSystem.getFileSystem();
					// Only a current mount point is unmounted. Otherwise a confirmed dialog does
					// nothing.
					if(fs.isMountPoint(f)) {
						fs.unmount(f.getPath());
						File parent = (File)f.getParentFile();
						path = path.getParentPath();
						FileSystemModel fsm = (FileSystemModel)getModel();
						int childIndices[] = {fsm.getIndexOfChild(parent, f)};
						TreeModelEvent tme = new TreeModelEvent(this, path, childIndices, new Object[]{f});
						fsm.fireTreeStructureChanged(tme);
					}
				}
			} catch(Exception e) {
				showStatus(e.getMessage());
			}
		} else if(ae.getActionCommand().equals("properties")) {			
			Frame frame = JOptionPane.getFrameForComponent(this);
			PropertiesDialog dialog = new PropertiesDialog(frame, f);
			dialog.showDialog();
		}
	}

	class MyCellRenderer extends DefaultTreeCellRenderer {		
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
	}

	class MyCellEditor extends DefaultTreeCellEditor {
		public MyCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		}

		public void valueChanged(TreeSelectionEvent e) {
			super.valueChanged(e);
		}
	}
    
	private void showStatus(String s) {
		owner.statusbar.show(s);
	}

	@Override
	public void editingCanceled(ChangeEvent ce) {
		CellEditor editor = (CellEditor)ce.getSource();
		editor.removeCellEditorListener(this);
	}

	@Override
	public void editingStopped(ChangeEvent ce) {			
		CellEditor editor = (CellEditor)ce.getSource();
		editor.removeCellEditorListener(this);
		String name = editor.getCellEditorValue().toString();
		TreePath path = getEditingPath();
		File f = (File)path.getLastPathComponent();		
		try {
			// An unchanged name is a no-op.
			if(name.equals(f.getName())){
				return;
			}
			FileSystemModel fsm = (FileSystemModel)getModel();
			File parent = (File)f.getParentFile();
			File child = new File(parent, name);						
			// An existing name is refused, as Paste refuses it, so that its file is not replaced.
			if(child.exists()) {
				showStatus("File exists: " + child);
				return;
			}
			// The index is taken before renameTo, while f is still a child of parent.
			int childIndices[] = {fsm.getIndexOfChild(parent, f)};
			if(!f.renameTo(child)) {
				showStatus("Cannot rename: " + f);
			}
			// The model receives the new File as the node's value.
			fsm.valueForPathChanged(path, child);
		} catch(Exception e) {
			e.printStackTrace();
			showStatus(e.getMessage());
		}
	}			
}
