package x.javax.swing.filechooser;

/**
 * FileView for the VFS file chooser.
 * <p>
 * 
 *
 */
public class FileView extends javax.swing.filechooser.FileView {

}
