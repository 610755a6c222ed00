/*
 * Tests the x-package counterparts of JDK classes: FileReader, JarFile, ZipFile, JarURLConnection
 * and the Swing FileSystemView, over a small jar written into /lib of the shared root. Jar and zip
 * access is checked to keep a local temp copy named vfs<digits>.jar while the archive is open and
 * to delete it on close, by counting such files.
 */
package x;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import jvs.vfs.TestRoot;

import x.java.io.File;
import x.javax.swing.filechooser.FileSystemView;

public class LibraryTest {
	@BeforeClass
	public static void setUp() throws Exception {
		// A one-entry jar, dir/entry.txt holding "inside", shared by the jar, zip and URL tests.
		Path jar = TestRoot.init().resolve("lib/a.jar");
		Files.createDirectories(jar.getParent());
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("dir/entry.txt"));
			out.write("inside".getBytes());
			out.closeEntry();
		}
	}

	/**
	 * Counts vfs<digits>.jar files in the JVM temp folder. The tests compare counts before and
	 * after, so unrelated files there cancel out.
	 */
	private static long localCopies() throws IOException {
		try (java.util.stream.Stream<Path> s = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
			return s.filter(p -> p.getFileName().toString().matches("vfs\\d+\\.jar")).count();
		}
	}

	@Test
	public void fileReader() throws Exception {
		TestRoot.write("/home/guest/lines.txt", "one\ntwo\n");
		try (BufferedReader r = new BufferedReader(new x.java.io.FileReader("/home/guest/lines.txt"))) {
			assertEquals("one", r.readLine());
			assertEquals("two", r.readLine());
		}
		try {
			// A missing path already fails in the constructor, with the VFS FileNotFoundException.
			new x.java.io.FileReader("/home/guest/missing.txt");
			fail();
		} catch (x.java.io.FileNotFoundException expected) {
		}
	}

	@Test
	public void jarAndZipFilesReadLocalCopies() throws Exception {
		long before = localCopies();
		x.java.util.jar.JarFile jar = new x.java.util.jar.JarFile("/lib/a.jar");
		// getName keeps the VFS path, not the local copy's path.
		assertEquals("/lib/a.jar", jar.getName());
		assertEquals("inside", new String(jar.getInputStream(jar.getEntry("dir/entry.txt")).readAllBytes()));
		// The open jar adds one local copy, and close removes it.
		assertEquals(before + 1, localCopies());
		jar.close();
		assertEquals(before, localCopies());

		// ZipFile also accepts an x.java.io.File.
		x.java.util.zip.ZipFile zip = new x.java.util.zip.ZipFile(new File("/lib/a.jar"));
		assertEquals("inside", new String(zip.getInputStream(zip.getEntry("dir/entry.txt")).readAllBytes()));
		zip.close();
		assertEquals(before, localCopies());
		try {
			new x.java.util.zip.ZipFile("/lib/none.zip");
			fail();
		} catch (x.java.io.FileNotFoundException expected) {
		}
	}

	@Test
	public void jarUrlConnectionOpensVfsJar() throws Exception {
		long before = localCopies();
		// In a jar:v: URL the part before !/ names the archive in the VFS and the rest names the
		// entry.
		x.java.net.JarURLConnection c = new x.java.net.JarURLConnection(new URL("jar:v:/lib/a.jar!/dir/entry.txt"));
		assertEquals("dir/entry.txt", c.getJarEntry().getName());
		// The jar was written without a manifest, so getManifest returns null.
		assertNull(c.getManifest());
		// getJarFile makes a local copy as well, and closing that JarFile removes it.
		java.util.jar.JarFile jar = c.getJarFile();
		assertEquals(before + 1, localCopies());
		assertEquals("/lib/a.jar", jar.getName());
		assertNotNull(jar.getEntry("dir/entry.txt"));
		jar.close();
		assertEquals(before, localCopies());
	}

	@Test
	public void fileSystemViewListsAndCreatesFolders() throws Exception {
		TestRoot.write("/home/guest/view/.hidden", "");
		TestRoot.write("/home/guest/view/shown.txt", "");
		FileSystemView fsv = new FileSystemView();
		java.io.File dir = fsv.createFileObject("/home/guest/view");
		// true leaves out the dot-named file, leaving only shown.txt; false returns both files.
		java.io.File[] files = fsv.getFiles(dir, true);
		assertEquals(1, files.length);
		assertTrue(files[0] instanceof File);
		assertEquals("shown.txt", files[0].getName());
		assertEquals(2, fsv.getFiles(dir, false).length);
		// The type description is the extension.
		assertEquals("txt", fsv.getSystemTypeDescription(files[0]));
		assertEquals("VFS", fsv.getSystemDisplayName(fsv.getRoots()[0]));
		assertEquals("/home/guest", fsv.getHomeDirectory().getPath());
		assertFalse("a typed name is resolved by the chooser against its folder", fsv.createFileObject("typed.txt").isAbsolute());

		// The first new folder is New_Folder; when that name is taken, the next is New_Folder_2.
		java.io.File made = fsv.createNewFolder(dir);
		assertTrue(made.isDirectory());
		assertTrue(Files.isDirectory(TestRoot.init().resolve("home/guest/view/New_Folder")));
		assertEquals("New_Folder_2", fsv.createNewFolder(dir).getName());
	}
}
