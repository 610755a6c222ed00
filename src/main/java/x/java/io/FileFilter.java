/*
 * Interface adding no methods to java.io.FileFilter; implementers satisfy both types.
 */
package x.java.io;

public interface FileFilter extends java.io.FileFilter {
}
