/*
 * Public class declaring no fields or methods of its own.
 */
package x.java.io;

public class FileDescriptor {
}
