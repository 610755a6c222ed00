/*
 * Keeps a tree model's listeners and sends each event to every one of them, in the order they were
 * added.
 */
package jvs.vfs.tools;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Keeps the listeners of a tree model and sends them its events.
 */
public class TreeModelSupport {
	private Vector listeners = new Vector();

	public void addTreeModelListener(TreeModelListener l) {
		// Null and duplicate listeners are ignored, so a listener is never notified twice for one
		// event.
		if (l != null && !listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.removeElement(l);
	}

	/**
	 * Each fire method loops over this copy of the list, so a listener that adds or removes
	 * listeners during an event does not disturb that loop.
	 */
	private TreeModelListener[] listeners() {
		return (TreeModelListener[]) listeners.toArray(new TreeModelListener[0]);
	}

	public void fireTreeNodesChanged(TreeModelEvent e) {
		TreeModelListener[] ls = listeners();
		for (int i = 0; i < ls.length; i++) {
			ls[i].treeNodesChanged(e);
		}
	}

	public void fireTreeNodesInserted(TreeModelEvent e) {
		TreeModelListener[] ls = listeners();
		for (int i = 0; i < ls.length; i++) {
			ls[i].treeNodesInserted(e);
		}
	}

	public void fireTreeNodesRemoved(TreeModelEvent e) {
		TreeModelListener[] ls = listeners();
		for (int i = 0; i < ls.length; i++) {
			ls[i].treeNodesRemoved(e);
		}
	}

	public void fireTreeStructureChanged(TreeModelEvent e) {
		TreeModelListener[] ls = listeners();
		for (int i = 0; i < ls.length; i++) {
			ls[i].treeStructureChanged(e);
		}
	}
}
