/*
 * Swing file chooser that browses the VFS through x.javax.swing.filechooser.FileSystemView, which
 * every constructor without a view argument creates. Unless classic is set, createDialog puts the
 * chooser in a bottom-placed tab beside a FileExplorer tab and registers this object as the tab
 * listener; stateChanged then copies the selection across each time the user switches tabs.
 * explorer and tabs are only assigned inside createDialog's non-classic branch, so they stay null
 * before a dialog is built and always in classic mode.
 */
package x.javax.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jvs.vfs.tools.FileExplorer;

import x.javax.swing.filechooser.FileSystemView;

/**
 * JFileChooser using the VFS FileSystemView, optionally with an explorer tab.
 * <p>
 */
public class JFileChooser extends javax.swing.JFileChooser implements
        ChangeListener {

    private static final long serialVersionUID = 1L;

    private JTabbedPane tabs;

    private FileExplorer explorer;

    /**
     * False unless a constructor taking the flag sets it; createDialog and stateChanged both read
     * it.
     */
    private boolean classic = false;

    public JFileChooser() {
        super(new FileSystemView());
    }

    public JFileChooser(File currentDirectory) {
        super(currentDirectory, new FileSystemView());
    }

    public JFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath, new FileSystemView());
    }

    /**
     * The parameter type is the VFS view class, so a caller-supplied view still yields
     * x.java.io.File objects.
     */
    public JFileChooser(FileSystemView fsv) {
        super(fsv);
    }

    public JFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public JFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    public JFileChooser(boolean classic) {
        super(new FileSystemView());
        this.classic = classic;
    }

    public JFileChooser(File currentDirectory, boolean classic) {
        super(currentDirectory, new FileSystemView());
        this.classic = classic;
    }

    public JFileChooser(String currentDirectoryPath, boolean classic) {
        super(currentDirectoryPath, new FileSystemView());
        this.classic = classic;
    }

    public JFileChooser(FileSystemView fsv, boolean classic) {
        super(fsv);
        this.classic = classic;
    }

    public JFileChooser(File currentDirectory, FileSystemView fsv, boolean classic) {
        super(currentDirectory, fsv);
        this.classic = classic;
    }

    public JFileChooser(String currentDirectoryPath, FileSystemView fsv, boolean classic) {
        super(currentDirectoryPath, fsv);
        this.classic = classic;
    }

    @Override
    public File getSelectedFile() {
        // Null passes through the cast, but a selected File of any other class throws
        // ClassCastException.
        return (x.java.io.File)super.getSelectedFile();
    }

    @Override
    public File[] getSelectedFiles() {
        // An empty selection gives an empty array; System.arraycopy throws ArrayStoreException if
        // any element is not an x.java.io.File.
        File[] files = super.getSelectedFiles();
        x.java.io.File[] sel = new x.java.io.File[files.length];
        System.arraycopy(files, 0, sel, 0, files.length);
        return sel;
    }

    @Override
    protected JDialog createDialog(Component parent)
            throws HeadlessException {
        // The parent itself is used when it is a Frame, otherwise its nearest Frame ancestor; with
        // a null parent or no Frame ancestor the dialog gets a null owner.
        Frame frame = parent instanceof Frame ? (Frame) parent
                : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);

        String title = getUI().getDialogTitle(this);
        // The dialog title also becomes the chooser's accessible description.
        getAccessibleContext().setAccessibleDescription(title);

        boolean modal = true;
        JDialog dialog = new JDialog(frame, title, modal);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());

        if (classic) {
            contentPane.add(this, BorderLayout.CENTER);
        }
        else {
            // The chooser goes into tab 0 and the explorer into tab 1; stateChanged depends on
            // exactly these indexes.
            JPanel card1 = new JPanel();
            explorer = new FileExplorer();
            explorer.setPreferredSize(new Dimension(200, 250));
            card1.setLayout(new BorderLayout());
            card1.add(this, BorderLayout.CENTER);

            tabs = new JTabbedPane();
            tabs.addTab("Chooser", card1);
            tabs.addTab("Explorer", explorer);
            tabs.setTabPlacement(SwingConstants.BOTTOM);
            // Added after both tabs exist, so any event reaching stateChanged finds explorer and
            // tabs set.
            tabs.addChangeListener(this);

            contentPane.add(tabs, BorderLayout.CENTER);
        }

        if (JDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsWindowDecorations = UIManager.getLookAndFeel()
                    .getSupportsWindowDecorations();
            if (supportsWindowDecorations) {
                dialog.getRootPane().setWindowDecorationStyle(
                        JRootPane.FILE_CHOOSER_DIALOG);
            }
        }
        // pack fixes the dialog size before setLocationRelativeTo, which needs that size to place
        // it against the parent.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        // tabs and explorer are null in classic mode, so the switch below must not run.
        if (classic) {
            return;
        }
        x.java.io.File file = null;

        // The index is the tab just selected: returning to the chooser (0) makes the explorer's
        // selection both the current directory and the selected file, while moving to the explorer
        // (1) hands it the chooser's selection. A null selection on either side leaves the other
        // side unchanged.
        switch (tabs.getSelectedIndex()) {
        case 0:
            file = explorer.getSelectedFile();
            if (file != null) {
                setCurrentDirectory(file);
                setSelectedFile(file);
            }
            break;
        case 1:
            file = (x.java.io.File) getSelectedFile();
            if (file != null) {
                explorer.setSelectedFile(file);
            }
            break;
        }
    }

    public boolean isClassic() {
        return classic;
    }

    /**
     * Null until createDialog has run in non-classic mode.
     */
    public FileExplorer getExplorer() {
        return explorer;
    }

    public JTabbedPane getTabs() {
        return tabs;
    }
}
