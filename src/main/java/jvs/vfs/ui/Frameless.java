package jvs.vfs.ui;

/**
 * Marker interface.
 */
public interface Frameless {
}
