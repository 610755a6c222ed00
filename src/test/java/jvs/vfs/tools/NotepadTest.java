/*
 * Loads a file into a Notepad, appends to its text area and saves the result both back to that
 * file and to a new one; a missing file opens as empty text.
 */
package jvs.vfs.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import jvs.vfs.TestRoot;

import x.java.io.File;

public class NotepadTest {
	@Test
	public void loadsEditsAndSaves() throws Exception {
		TestRoot.write("/home/guest/note.txt", "first line\n");
		Notepad pad = new Notepad("/home/guest/note.txt");
		assertEquals("first line\n", pad.text.getText());
		pad.text.append("second line\n");
		pad.save(new File("/home/guest/note.txt"));
		assertEquals("first line\nsecond line\n", new File("/home/guest/note.txt").getContent());
		// The save target is the File argument, not the file that was loaded.
		pad.save(new File("/home/guest/copy.txt"));
		assertEquals("first line\nsecond line\n", new File("/home/guest/copy.txt").getContent());
		assertEquals("", new Notepad("/home/guest/none.txt").text.getText());
	}
}
