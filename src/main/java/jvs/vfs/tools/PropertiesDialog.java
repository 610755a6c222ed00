/*
 * Builds a modal dialog that shows a file's attributes as read-only text fields in the label and
 * field grid of BasicDialog. The values are read from the VFS once, when the dialog is built, so
 * later changes to the file do not show. OK records the approve option and hides the dialog, which
 * lets showDialog return it; closing the window any other way leaves the cancel option in place.
 */
package jvs.vfs.tools;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import x.java.io.File;

/**
 * Shows a file's name, path, type, size, modification time and access; OK closes it.
 */
public class PropertiesDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;

	public PropertiesDialog(Frame owner, File file) {
		super(owner, true);
		setTitle("Properties of " + file);
		String[] names = { "Name:", "Path:", "Type:", "Size:", "Modified:", "Readable:", "Writable:" };
		// Must stay the same length and order as names, since the loop below pairs them by index.
		// Size is 0 for a folder or a missing file.
		String[] values = {
			file.getName(), file.getPath(), file.isDirectory() ? "Folder" : "File",
			String.valueOf(file.length()), new Date(file.lastModified()).toString(),
			String.valueOf(file.canRead()), String.valueOf(file.canWrite())
		};
		JComponent[] labels = new JComponent[names.length];
		JComponent[] fields = new JComponent[names.length];
		for (int i = 0; i < names.length; i++) {
			labels[i] = new JLabel(names[i]);
			JTextField field = new JTextField(values[i], 32);
			field.setEditable(false);
			fields[i] = field;
		}
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		addLabelTextRows(labels, fields, gridbag, panel);

		okay = new JButton("OK");
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The option is set before hiding, because hiding a modal dialog is what lets
				// showDialog return its value.
				option = MessageDialog.APPROVE_OPTION;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(okay);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okay);
		// pack sets the size first, so the dialog can then be placed relative to its owner.
		pack();
		setLocationRelativeTo(owner);
	}
}
