/*
 * Public class declaring no fields or methods; it extends only Object.
 */
package x.java.io;

public class FilePermission {
}
