package jvs.vfs.tools;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Base of the dialogs: okay and cancel buttons, the option they record, and a label and field
 * grid.
 */
public class BasicDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final Dimension HGAP10 = new Dimension(10, 1);
	public static final Dimension VGAP10 = new Dimension(1, 10);

	protected JButton okay;
	protected JButton cancel;
	/**
	 * Closing the dialog without a button counts as cancel.
	 */
	protected int option = MessageDialog.CANCEL_OPTION;

	public BasicDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public BasicDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * One row for each label, with its field beside it taking the rest of the width.
	 */
	protected void addLabelTextRows(JComponent[] labels, JComponent[] fields, GridBagLayout gridbag, Container container) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 2, 2, 2);
		for (int i = 0; i < labels.length; i++) {
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			gridbag.setConstraints(labels[i], c);
			container.add(labels[i]);

			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			gridbag.setConstraints(fields[i], c);
			container.add(fields[i]);
		}
	}

	/**
	 * Shows the dialog; a modal one returns the option chosen.
	 */
	public int showDialog() {
		setVisible(true);
		return option;
	}
}
