/*
 * Dialog that shows a Notepad opened on the given file's path inside a 600 by 500 panel, sized by
 * pack and placed relative to its owner.
 */
package jvs.vfs.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;

import x.java.io.File;

/**
 * EditorDialog.
 *
 */
public class EditorDialog extends BasicDialog{
	private static final long serialVersionUID = 1L;
	
	// File.
	private File file;
	
	/**
	 * Constructor.
	 * 
	 * @param owner
	 */
	public EditorDialog(Frame owner, File file) {
		super(owner, false);
		
		// Must be set before buildUI runs, since buildUI reads file.getPath().
		this.file = file;
		
		buildUI();
	}

	/*
	 * buildUI
	 */
	private void buildUI(){
		JPanel custom = new JPanel();
		custom.setPreferredSize(new Dimension(600, 500));
		custom.setLayout(new BorderLayout());
		Notepad pad = new Notepad(file.getPath());
		custom.add(pad, BorderLayout.CENTER);
        
		// Layout.
		getContentPane( ).setLayout( new BorderLayout( ) );
		getContentPane( ).add( custom, BorderLayout.CENTER );
		
		pack();
		setLocationRelativeTo(getOwner());
	}

}
