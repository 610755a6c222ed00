package stubs;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jvs.vfs.tools.FileExplorer;

import x.java.io.File;

/**
 * STAND-IN, not the real program. The Music Player (jlgui), the Image Viewer (niffler), Antelope
 * and the web browser behind Browse are whole outside programs that no package registry serves.
 * /bin/jlgui, /bin/niffler, /bin/antelope and /bin/browse run this class instead: it shows a
 * window naming the program that was asked for and the file it was handed, with the file's size
 * read through the VFS, so that the explorer's Open With and Browse can be followed to their end.
 */
public class OutsideProgram {

	/**
	 * @param args the program's name, then the file it was handed, if any
	 */
	public static void main(String[] args) {
		String program = args.length > 0 ? args[0] : "program";
		String text = "<html>Stand-in for the outside program <b>" + program + "</b>, which is not part of this build.";
		if (args.length > 1) {
			File f = new File(args[1]);
			text += "<br><br>File: " + f.getPath() + "<br>Size: " + f.length() + " bytes";
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(text + "</html>"), BorderLayout.NORTH);
		FileExplorer.showFrame(program + " (stand-in)", panel);
	}
}
