package jvs.vfs.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import x.java.io.File;

/**
 * Tree model whose nodes are the files of the VFS. Each folder keeps the order in which its
 * children were first seen, so a child created later comes last, where the tree's insertion
 * events put it.
 */
public class FileSystemModel extends AbstractTreeModel {
	private File root;
	private Map order = new HashMap();

	public FileSystemModel(File root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * The current children of a folder: those seen before in their old order, then new ones by
	 * name.
	 */
	private synchronized List children(File dir) {
		java.io.File[] files = dir.isDirectory() ? dir.listFiles() : null;
		List now = files == null ? new ArrayList() : new ArrayList(Arrays.asList(files));
		List kept = (List) order.get(dir);
		List list = new ArrayList();
		if (kept != null) {
			list.addAll(kept);
			list.retainAll(now);
		}
		now.removeAll(list);
		java.util.Collections.sort(now);
		list.addAll(now);
		order.put(dir, list);
		return list;
	}

	/**
	 * Served from the last listing, which getChildCount, asked first, has just read.
	 */
	public synchronized Object getChild(Object parent, int index) {
		List list = (List) order.get(parent);
		if (list == null) {
			list = children((File) parent);
		}
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public int getChildCount(Object parent) {
		return children((File) parent).size();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return parent == null || child == null ? -1 : children((File) parent).indexOf(child);
	}

	public boolean isLeaf(Object node) {
		return !((File) node).isDirectory();
	}

	/**
	 * The file behind the path has changed (renamed): the parent is read again.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		TreePath parent = path.getParentPath();
		fireTreeStructureChanged(new TreeModelEvent(this, parent == null ? path : parent));
	}
}
