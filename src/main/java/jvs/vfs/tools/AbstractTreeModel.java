package jvs.vfs.tools;

import javax.swing.tree.TreeModel;

/**
 * AbstractTreeModel. A TreeModel built on TreeModelSupport.
 *
 */
public abstract class AbstractTreeModel extends TreeModelSupport implements TreeModel{
}
