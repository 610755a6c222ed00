/*
 * Main application window. main sets the cross-platform look and feel and builds this frame on the
 * event thread, and the frame fills its content with a desktop pane and a menu bar. Each menu item
 * carries an action command that actionPerformed matches to launch a shell command or show a
 * dialog, and errors from a launch appear as internal dialogs on that pane. Closing the window
 * does nothing; only a confirmed Shutdown ends the system.
 */
package jvs.vfs.tools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Desktop.
 * 
 * 
 */
public class Desktop extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	private static final String SYS_NAME = "Java Virtual System (JVS=JVM+VFS)";
	private static final String ABOUT_TEXT = "Java Virtual System - a common platform for all Java applications.\n\n" +
			"Written by Jane Doe (C) Copyright 2007. Released under Apache License 2.0.\n\n" +
			"This software uses work from Sun Microsystems, Apache Software Foundation, Day Software\n" +
			"and their dependent libraries.";

	/**
	 * desktop.
	 */
	public static JDesktopPane desktop = null;
	
	/**
	 * Constructor.
	 */
	public Desktop(){
		super(SYS_NAME);
		
		// Leaves a 200-pixel margin on every side: on a 1920 by 1080 screen the window sits at
		// (200, 200) and measures 1520 by 680.
		int inset = 200;
		Dimension screenSize = Toolkit.getDefaultToolkit( ).getScreenSize( );
		setBounds(inset, inset,
				  screenSize.width  - inset*2,
				  screenSize.height - inset*2);

		// Each new Desktop reassigns this static field, and it serves as the parent for every
		// dialog this class shows.
		desktop = new JDesktopPane( );
		desktop.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		setContentPane( desktop );

		setJMenuBar( createMenuBar( ) );

		// The title bar close button is ignored, so the window only goes away through the Shutdown
		// confirmation.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
	}

	private JMenuBar createMenuBar( ) {
		JMenuBar menuBar = new JMenuBar( );

		JMenu menu = new JMenu( "System" );
		menuBar.add( menu );
		
		JMenuItem mi = new JMenuItem("Shutdown");
		// Action command strings set here must match the literals tested in actionPerformed, or
		// the item does nothing.
		mi.setActionCommand("quit");
		mi.addActionListener(this);
		menu.add(mi);
		
		menu = new JMenu( "Application" );
		menuBar.add( menu );
		
		mi = new JMenuItem("File Explorer");
		mi.setActionCommand("explorer");
		mi.addActionListener(this);
		menu.add(mi);
		
		mi = new JMenuItem("Notepad");
		mi.setActionCommand("notepad");
		mi.addActionListener(this);
		menu.add(mi);
		
		menu = new JMenu( "Service" );
		menuBar.add( menu );

		mi = new JMenuItem( "FTP Server" );
		mi.setActionCommand("ftpd");
		mi.addActionListener(this);
		menu.add(mi);

		mi = new JMenuItem( "Telnet Server" );
		mi.setActionCommand("telnetd");
		mi.addActionListener(this);
		menu.add(mi);
		
		menu = new JMenu( "Help" );
		menuBar.add( menu );

		mi = new JMenuItem( "About JVS" );
		mi.setActionCommand("about");
		mi.addActionListener(this);
		menu.add(mi);

		return menuBar;
	}

	private static void showGUI(  ) {
		//Make sure we have nice window decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);

		//Create and show the frame.

		Desktop frame = new Desktop();
		frame.setVisible( true );
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
		if ("quit".equals(ae.getActionCommand())){
			exit();
		} else if ("explorer".equals(ae.getActionCommand())){
			try{
				Shell.exec("fe");
			}catch(Exception e){
				// A failed launch shows the exception message in an error dialog with an empty
				// title.
				showMessageDialog(e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
			}
		} else if ("notepad".equals(ae.getActionCommand())){
			try{
				Shell.exec("notepad");
			}catch(Exception e){
				showMessageDialog(e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
			}
		} else if ("ftpd".equals(ae.getActionCommand()) || "telnetd".equals(ae.getActionCommand())){
			try{
				Shell.exec(ae.getActionCommand());
			}catch(Exception e){
				showMessageDialog(e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
			}
		} else if ("about".equals(ae.getActionCommand())){
			showMessageDialog(ABOUT_TEXT, "About JVS", JOptionPane.PLAIN_MESSAGE);
		} 
	}
	
	private void showMessageDialog(String msg, String title, int type){
		JOptionPane.showInternalMessageDialog(desktop, msg, title, type);
	}
	
	private void exit(){
		// Any answer other than Yes, including closing the dialog, leaves the system running.
		int op = JOptionPane.showConfirmDialog(desktop, "Are you sure?", "Shutdown", JOptionPane.YES_NO_OPTION);
		if (op == JOptionPane.YES_OPTION){
			x.java.lang.System.shutdown(0);
		}
	}

	/**
	 * Main.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
        try {
            // If the look and feel cannot be set, the exception is ignored and the default stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch(Exception e) {
        }

        //Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showGUI();
			}
		});
	}
}
