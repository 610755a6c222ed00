package jvs.vfs.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Modal username/password prompt. Login and Cancel record their choice in the inherited option
 * field as MessageDialog.APPROVE_OPTION or CANCEL_OPTION.
 */
public class LoginDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;
	
	//============================================================================
	//  MEMBER VARIABLES
	//============================================================================
	
	// labels
	private String passwordLabelText;
	/**
	 * The error variants are HTML so the JLabel shows them in red. They are swapped in on a failed
	 * login and swapped back when the field regains focus.
	 */
	private String passwordLabelErrorText;
	private String emailLabelText;
	private String emailLabelErrorText;
	
	private JTextField email;
	private JPasswordField password;
	private JLabel email_label;
	private JLabel password_label;
		
	//============================================================================
	//  CONSTRUCTORS
	//============================================================================	

	public LoginDialog(Dialog owner, boolean modal) {
		super (owner, modal);
		buildUI();
	}

	public LoginDialog(Frame owner, boolean modal) {
		super(owner, modal);
		buildUI();
	}
	
	//============================================================================
	//  PUBLIC METHODS
	//============================================================================
	
	public String getEmail() {
		// The username is trimmed. The password is returned exactly as typed, including
		// surrounding spaces.
		return email.getText().trim();
	}

	public String getPassword() {
		return new String(password.getPassword());
	}

	public void setEmail(String email) {
		this.email.setText(email);
	}
	
	//============================================================================
	//  PROTECTED METHODS
	//============================================================================
	
	protected void buildUI() {
		// labels
		passwordLabelText = "Password:";
		emailLabelText = "Username:";
		passwordLabelErrorText = "<html><font color=red>Password:</font></html>";
		emailLabelErrorText = "<html><font color=red>Username:</font></html>";
		
		JPanel custom = new JPanel();
		custom.setLayout(new BoxLayout(custom, BoxLayout.Y_AXIS));
		
        password_label = new JLabel(passwordLabelText);
        email_label = new JLabel(emailLabelText);
        
        // Labels and fields are kept in the same order, so the username row comes before the
        // password row.
        JLabel labels[] = {email_label, password_label};
        
        password = new JPasswordField(16);
        email = new JTextField(16);        
        JTextField fields[] = {email, password};
        
        // allow scrolling for long input
        for(int i = 0; i < fields.length; i++) fields[i].setAutoscrolls(true);
                
        // lay out the labels and text fields in rows
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        
        addLabelTextRows(labels, fields, gridbag, panel);
        custom.add(panel);
        
        custom.add(Box.createRigidArea(VGAP10));
        
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));

        buttons.add(Box.createHorizontalGlue());
        String loginText = "Login";
        okay = new JButton(loginText);
        buttons.add(okay);
        
        buttons.add(Box.createRigidArea(HGAP10));
        
        String cancelText = "Cancel";
        cancel = new JButton(cancelText);
        buttons.add(cancel);  
        
        buttons.add(Box.createHorizontalGlue());

        buttons.setAlignmentX(Component.CENTER_ALIGNMENT);
        custom.add(buttons);
        
        custom.add(Box.createRigidArea(VGAP10));
        
        Border border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        custom.setBorder(border);
        
        getContentPane().setLayout(new BorderLayout());        
        getContentPane().add(custom, BorderLayout.CENTER);
        
        // so that hitting enter makes login the default choice
        getRootPane().setDefaultButton(okay);
        
        // Packing first gives the dialog its real size, so setLocationRelativeTo centers it
        // correctly.
        pack();
        
		setLocationRelativeTo(getOwner());
        		
        // register listeners for the various controls
        okay.addActionListener(new OkAction());
        cancel.addActionListener(new CancelAction());
        MyFocusListener fl = new MyFocusListener();
        password.addFocusListener(fl);
        email.addFocusListener(fl);

        pack();
	}

	//============================================================================
	//  INNER CLASSES
	//============================================================================
	
	private class MyFocusListener implements FocusListener {
        /**
         * Focusing a field clears its red error label, so the error mark stays only until the user
         * returns to fix it.
         */
        public void focusGained(FocusEvent e) {
            Object which = e.getSource();
            if (which == password) {
                password_label.setText(passwordLabelText);
            }
            else if (which == email) {
                email_label.setText(emailLabelText);
            }
        }

        public void focusLost(FocusEvent e) {}
   }
	
	private class OkAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * Only an empty password is rejected here. The username is not required to be non-empty.
		 */
		public void actionPerformed (ActionEvent ae) {
			// validate...
			// we always need a password
			String pw = new String(password.getPassword());
            // On an empty password the dialog stays open and option is not set.
            if ( pw.length() == 0) {
            	password_label.setText(passwordLabelErrorText);
                return;
            }

            try {
            	LoginDialog.this.hide();
            	option = MessageDialog.APPROVE_OPTION;
            }
            // if an error occurs, simply prompt again, and don't remove the dialog
            catch (Exception e) {
            	// Both labels turn red because the failure cannot be tied to one field.
            	email_label.setText(emailLabelErrorText);
            	password_label.setText(passwordLabelErrorText);
                return;
            }
        }
   }
	
	protected class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * The dialog is hidden and the choice recorded as CANCEL_OPTION.
		 */
		public void actionPerformed(ActionEvent e) {
			LoginDialog.this.hide();
			option = MessageDialog.CANCEL_OPTION;
		}
	 }
}
