/*
 * Internal frame, resizable, closable, maximizable and iconifiable, whose center holds the
 * component from buildUI and which cascades from earlier frames.
 */
package jvs.vfs.tools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JInternalFrame;

/**
 * BaseFrame.
 *
 */
class BaseFrame extends JInternalFrame {
	private static final long serialVersionUID = 1L;
	private static int openFrameCount = 0;

    private static final int xOffset = 30, yOffset = 30;

    public BaseFrame(String title){
        super(title, true, true, true, true);
        Component np = buildUI();
        getContentPane( ).setLayout( new BorderLayout( ) );
        getContentPane( ).add( np, BorderLayout.CENTER );
        setSize(500, 450);
        // The static counter only grows here, so the third frame opens at (60, 60).
        setLocation(xOffset*openFrameCount, yOffset*openFrameCount);
        openFrameCount++;
    }
    
    protected Component buildUI(){
    	return null;
    }
}
