/*
 * Single-line status display: one shared instance is created when the class loads and returned by
 * getBar, and show replaces its label text.
 */
package jvs.vfs.tools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class StatusBar extends JComponent
{
	private static final long serialVersionUID = 1L;

	private static StatusBar bar = new StatusBar();
	private JLabel status;

	public StatusBar()
	{
		setLayout(new BorderLayout());
		Border border = BorderFactory.createLoweredBevelBorder();
		setBorder(new EtchedBorder());
		setBorder(border);
		// Starts as a space so the empty label keeps a text line's height.
		status = new JLabel(" ");
		add(status, BorderLayout.CENTER);
	}
	
	public static StatusBar getBar()
	{ return bar; }

	public void show(String text)
	{ status.setText(text); }
}
