/*
 * Interface adding no methods to java.io.FilenameFilter; implementers satisfy both types.
 */
package x.java.io;

public interface FilenameFilter extends java.io.FilenameFilter {
}
