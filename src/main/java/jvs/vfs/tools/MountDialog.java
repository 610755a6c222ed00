/*
 * Swing dialog that asks for a URI and mount options for a fixed mount point shown read-only. The
 * constructor stores the path and builds the form. The Mount button checks the URI field, stores
 * the parsed URI and records an approve result, while Cancel records a cancel result. Errors
 * appear in a label along the bottom and are cleared when the URI field gains focus. After the
 * dialog closes, callers read getURI and getOptions.
 */
package jvs.vfs.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class MountDialog extends BasicDialog
{
	private static final long serialVersionUID = 1L;
	private JTextField uriField; // the URI input field
	private JComboBox optionList; //mount options
	private JTextField paramField; //mount options
	/**
	 * Bottom label for validation messages, shown as red HTML; empty text means no error.
	 */
	private JLabel error; 

	private String path; //input mount point
	/**
	 * Set only when Mount succeeds; left unchanged when the text is rejected.
	 */
	public URI uri; //output value

	//option names shown in the list
	private String[] options = {
			"Read",
			"Read/Write"
	};
	/**
	 * Parallel to options: the label at index i maps to the code at index i, so both arrays must
	 * keep the same order and length.
	 */
	private String[] options_value = {
		"r", "rw"
	};
	
	private class MyFocusListener implements FocusListener
	{
		public void focusGained(FocusEvent e)
		{
			JTextField which = (JTextField)e.getSource();
			if(which == uriField) { error.setText(""); }
		}
		public void focusLost(FocusEvent e)
		{}
	}
	
	private class OkAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent ae)
		{
			String text = uriField.getText().trim();
			try
			{
				// A colon is required before parsing, so a bare path such as /tmp is refused while
				// file:/tmp goes on to URI parsing.
				if(text.length() == 0 || text.indexOf(":") == -1)
				{ throw new Exception("Valid URI required"); }
				uri = new URI(text);
			}
			catch(Exception e)
			{
				error.setText("<html>&nbsp;&nbsp;<font color=red>"
					+ e.getMessage() + "</font></html>");
				// The dialog stays open and option is not set, so the user can correct the text.
				return;
			}

			hide();
			option = MessageDialog.APPROVE_OPTION;
		}
	}

	private class CancelAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			hide();
			option = MessageDialog.CANCEL_OPTION;
		}
	}
	
	
	public MountDialog(Frame owner, String path) 
	{ 
		super(owner, true); 
		this.path = path;
		buildUI();
	}
	
	public URI getURI()
	{ return uri; }
	
	/**
	 * Maps the selected label to its code and appends the parameter text after a comma; e.g.
	 * Read/Write with uid=1 gives rw,uid=1, and Read with an empty field gives r. If no label
	 * matches, the first code is returned without the parameter.
	 */
	public String getOptions()
	{
		String selected = optionList.getSelectedItem().toString();
		String param = paramField.getText().trim();
		for(int i=0; i<options.length; i++) {
			if(selected.equals(options[i])) {
				return options_value[i] + (param.length() > 0 ? ","+param : "");
			}
		}
		return options_value[0];
	}

	protected void buildUI()
	{
		setTitle("Mount");
	        
		JPanel custom = new JPanel();
		custom.setLayout(new BoxLayout(custom, BoxLayout.Y_AXIS));
	        
		// Labels pair with fields by index; the blank fourth label heads the free-text parameter
		// row.
		JComponent[] labels = 
			new JComponent[] {
				new JLabel("Mount Point:"), 
				new JLabel("URI:"),
				new JLabel("Options:"),
				new JLabel("")
			};
		uriField = new JTextField(32);
		uriField.setEditable(true);
		optionList = new JComboBox(options);
		paramField = new JTextField(32);
        
		JTextField pathField = new JTextField(path);
		pathField.setEditable(false);

		JComponent[] fields = new JComponent[] { pathField, uriField, optionList, paramField };
		for(int i=0; i<fields.length; i++)
		{ fields[i].setAutoscrolls(true); }
        
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);
		addLabelTextRows(labels, fields, gridbag, panel);
		
		custom.add(panel);
		custom.add(Box.createRigidArea(VGAP10));

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(Box.createHorizontalGlue());
		okay = new JButton("Mount");
		okay.setEnabled(true);
		buttons.add(okay);
		buttons.add(Box.createRigidArea(HGAP10));
		cancel = new JButton("Cancel");
		buttons.add(cancel);
		buttons.add(Box.createHorizontalGlue());
		buttons.setAlignmentX(Component.CENTER_ALIGNMENT);

		custom.add(buttons);
		custom.add(Box.createRigidArea(VGAP10));

		Border border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		custom.setBorder(border);

		error = new JLabel("");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(error, BorderLayout.SOUTH);
		getContentPane().add(custom, BorderLayout.CENTER);
		
		// Enter in the dialog triggers Mount.
		getRootPane().setDefaultButton(okay);
		setLocationRelativeTo(getOwner());
		
		okay.addActionListener(new OkAction());
		cancel.addActionListener(new CancelAction());

		MyFocusListener fl = new MyFocusListener();
		uriField.addFocusListener(fl);
		
		pack();
	}
}
