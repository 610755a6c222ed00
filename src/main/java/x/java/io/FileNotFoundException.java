/*
 * Subtype of java.io.FileNotFoundException whose two constructors pass their arguments straight to
 * the superclass.
 */
package x.java.io;

public class FileNotFoundException extends java.io.FileNotFoundException {
    private static final long serialVersionUID = 1L;

	public FileNotFoundException() {
		super();
	}

	public FileNotFoundException(String s) {
		super(s);
	}
}
