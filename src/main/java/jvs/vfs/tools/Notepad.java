package jvs.vfs.tools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import x.java.awt.FileDialog;
import x.java.io.File;

/**
 * Text editor for a file of the VFS: Open..., Save and Save As..., the dialogs through
 * x.java.awt.FileDialog.
 */
public class Notepad extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	JTextArea text = new JTextArea();
	private StatusBar statusbar = new StatusBar();
	private File file = null;

	/**
	 * @param path the file to show, or null for a new text
	 */
	public Notepad(String path) {
		setLayout(new BorderLayout());
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		String[] names = { "Open...", "Save", "Save As..." };
		String[] cmds = { "open", "save", "saveas" };
		for (int i = 0; i < names.length; i++) {
			JButton b = new JButton(names[i]);
			b.setActionCommand(cmds[i]);
			b.addActionListener(this);
			bar.add(b);
		}
		add(bar, BorderLayout.NORTH);
		add(new JScrollPane(text), BorderLayout.CENTER);
		add(statusbar, BorderLayout.SOUTH);
		if (path != null) {
			load(new File(path));
		}
	}

	void load(File f) {
		file = f;
		String content = f.exists() ? f.getContent() : "";
		text.setText(content == null ? "" : content);
		text.setCaretPosition(0);
		statusbar.show(f.getPath());
	}

	/**
	 * Writes the text to f, which becomes the file shown.
	 */
	void save(File f) {
		file = f;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			statusbar.show(f.setContent(text.getText()) ? "Saved " + f.getPath() : "Cannot save " + f.getPath());
		} catch (Exception e) {
			statusbar.show(e.getMessage());
		}
	}

	/**
	 * The file chosen in a FileDialog, or null when it was cancelled.
	 */
	private File choose(String title, int mode) {
		FileDialog fd = new FileDialog(this, title, mode);
		if (file != null) {
			fd.setDirectory(file.getParent());
		}
		fd.show();
		return fd.getFile() == null ? null : new File(fd.getDirectory(), fd.getFile());
	}

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		File f = null;
		if (cmd.equals("open")) {
			f = choose("Open", FileDialog.LOAD);
			if (f != null) {
				load(f);
			}
		} else if (cmd.equals("save") && file != null) {
			save(file);
		} else {
			f = choose("Save As", FileDialog.SAVE);
			if (f != null) {
				save(f);
			}
		}
	}

	public static void main(String[] args) {
		FileExplorer.showFrame("Notepad", new Notepad(args.length > 0 ? args[0] : null));
	}
}
