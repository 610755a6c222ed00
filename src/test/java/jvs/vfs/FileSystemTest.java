/*
 * Exercises the virtual file system singleton booted over the shared temporary root: nested mounts
 * and unmounting, read-only mounts, file operations through x.java.io.File, the /proc tree, v: and
 * resource: URLs, and fstab parsing. Every test shares one FileSystem, so tests unmount what they
 * mount, mostly in finally blocks, to leave the plain root for later tests.
 */
package jvs.vfs;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import x.java.io.File;

public class FileSystemTest {
	private static Path root;
	private static FileSystem fs;

	@BeforeClass
	public static void setUp() throws IOException {
		root = TestRoot.init();
		fs = FileSystem.getFileSystem();
	}

	private static String read(InputStream in) throws IOException {
		// Reads the stream to its end and closes it even when reading fails.
		try (InputStream i = in) {
			return new String(i.readAllBytes());
		}
	}

	@Test
	public void bootMountsRootAndFstab() {
		// The root mount comes from fstab as a file: URI. / itself is not reported as a mount
		// point, only mounted folders such as /proc are.
		assertEquals("file", ((Fstab.Entry) fs.getMountpoints().get("/")).getUri().getScheme());
		assertTrue(fs.isMountPoint(new File("/proc")));
		assertFalse(fs.isMountPoint(fs.getRoot()));
		assertTrue(new File("/home/guest").isDirectory());
		assertEquals("/home/guest", fs.getHomeDirectory().getPath());
	}

	@Test
	public void longestMountPointWinsAndUnmountRestores() throws Exception {
		Path a = Files.createDirectories(root.resolve("mnt/a"));
		Path b = Files.createTempDirectory("other");
		Files.write(b.resolve("in b.txt"), "bee".getBytes());
		Files.write(a.resolve("in a.txt"), "a".getBytes());
		// This File is created before either mount. After mounting, the same object reads from b,
		// so the target is resolved on each access and not when the File is made.
		File early = new File("/mnt/a/in b.txt");
		assertFalse(early.exists());
		fs.mount("/mnt", root.resolve("mnt").toUri(), "rw");
		// Nested mount: /mnt/a lies under /mnt, and the longer mount point wins. So "in b.txt"
		// maps into b, while "in a.txt", which sits under /mnt's own target, is hidden.
		fs.mount("/mnt/a", b.toUri(), "rw");
		assertEquals("bee", early.getContent());
		// getTarget maps the virtual path to the location inside b's folder on the host.
		assertEquals(b.resolve("in b.txt").toUri().getPath(), fs.getTarget(new File("/mnt/a/in b.txt")).getPath());
		assertEquals("bee", new File("/mnt/a/in b.txt").getContent());
		assertFalse(new File("/mnt/a/in a.txt").exists());
		// With the inner mount gone, the outer /mnt mount serves /mnt/a again.
		fs.unmount("/mnt/a");
		assertFalse(fs.isMountPoint(new File("/mnt/a")));
		assertTrue(new File("/mnt/a/in a.txt").exists());
		fs.unmount("/mnt");
		try {
			// A URI scheme with no known file type is refused with IllegalArgumentException
			// instead of being mounted.
			fs.mount("/mnt", new URI("nosuch:/"), "r");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void readOnlyMountRefusesWrites() throws Exception {
		Path ro = Files.createTempDirectory("ro");
		Files.write(ro.resolve("f.txt"), "keep".getBytes());
		Files.createDirectories(root.resolve("ro"));
		// Mounted with option r. Each call that would change the mount must report false, except
		// createNewFile, which throws.
		fs.mount("/ro", ro.toUri(), "r");
		try {
			File f = new File("/ro/f.txt");
			assertTrue(f.canRead());
			assertFalse(f.canWrite());
			assertFalse(f.delete());
			assertFalse(f.setContent("changed"));
			assertFalse(f.renameTo(new File("/ro/g.txt")));
			assertFalse(new File("/ro/dir").mkdir());
			try {
				new File("/ro/new.txt").createNewFile();
				fail();
			} catch (IOException expected) {
			}
			assertEquals("keep", f.getContent());
			// The listing still holds only the original file, so none of the refused calls left
			// anything behind.
			assertEquals(Arrays.asList("f.txt"), Arrays.asList(new File("/ro").list()));
		} finally {
			fs.unmount("/ro");
		}
	}

	@Test
	public void localFilesThroughFile() throws Exception {
		// /home/guest is also where relative names resolve, as c.txt shows below.
		File dir = new File("/home/guest/work");
		assertTrue(dir.mkdir());
		File f = new File(dir, "a.txt");
		assertTrue(f.createNewFile());
		assertTrue(f.setContent("hello"));
		assertEquals("hello", f.getContent());
		assertEquals(5, f.length());
		assertEquals("txt", f.getExt());
		// toString gives the bare name, not the path.
		assertEquals("a.txt", f.toString());
		assertEquals(Arrays.asList("a.txt"), Arrays.asList(dir.list()));
		assertTrue(dir.listFiles()[0] instanceof File);

		File b = new File("/home/guest/work/b.txt");
		assertTrue(f.renameTo(b));
		assertFalse(f.exists());
		File c = new File("c.txt");
		// A relative File resolves against /home/guest, and isAbsolute stays false.
		assertEquals("/home/guest/c.txt", c.getAbsolutePath());
		assertFalse(c.isAbsolute());
		assertTrue(b.copy(c));
		assertEquals("hello", c.getContent());
		Path host = Files.createTempFile("copy", ".txt");
		// createIFile exposes the underlying file, whose copy also accepts a host URI outside the
		// VFS.
		assertTrue(fs.createIFile(b).copy(host.toUri()));
		assertEquals("hello", new String(Files.readAllBytes(host)));
		assertTrue(c.delete() && b.delete() && dir.delete());
		assertFalse(dir.exists());
		// A missing file reports length 0.
		assertEquals(0, dir.length());
		assertEquals("/", fs.getRoot().toString());
		// The canonical path drops the v: scheme, resolves . and .. and removes the trailing
		// slash, so v:/home/../etc/./ becomes /etc.
		assertEquals("/etc", new File("v:/home/../etc/./").getCanonicalPath());
		try {
			c.checkReadable();
			fail();
		} catch (x.java.io.FileNotFoundException expected) {
		}
	}

	@Test
	public void procEntries() throws Exception {
		// /proc lists its entries in this fixed order.
		assertEquals("[filesystems, mounts, properties, meminfo, cpuinfo, uptime, version, threads]",
				Arrays.toString(new File("/proc").listFiles()));
		assertTrue(new File("/proc/filesystems").getContent().contains("proc jvs.vfs.proc.ProcFileImpl"));
		assertTrue(new File("/proc/mounts").getContent().contains("/proc proc:/ r"));
		assertTrue(new File("/proc/properties").getContent().contains("user.home=/home/guest"));
		assertTrue(new File("/proc/meminfo").getContent().startsWith("Max Mem: "));
		assertTrue(new File("/proc/cpuinfo").getContent().startsWith("Available Processors: "));
		assertTrue(new File("/proc/uptime").getContent().startsWith("System is up since: "));
		assertEquals(fs.getVersion(), new File("/proc/version").getContent());
		assertFalse(new File("/proc/nothing").exists());
		assertFalse(new File("/proc/version").canWrite());
		// Through createIFile, the threads entry reports length -1.
		assertEquals(-1, fs.createIFile(new File("/proc/threads")).getLength());

		// A sleeping thread named probe is started so that it appears below /proc/threads.
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
		}, "probe");
		t.start();
		StringBuilder p = new StringBuilder();
		// Builds the thread's path by prepending each group name from its own group up to the top,
		// e.g. /system/main when the thread was started from main.
		for (ThreadGroup g = t.getThreadGroup(); g != null; g = g.getParent()) {
			p.insert(0, "/" + g.getName());
		}
		File group = new File("/proc/threads" + p);
		assertTrue(group.isDirectory());
		assertTrue(Arrays.asList(group.list()).contains("probe"));
		File thread = new File(group, "probe");
		assertTrue(thread.isFile());
		assertTrue(thread.getContent().contains("Name: probe\nGroup: " + t.getThreadGroup().getName() + "\n"));
		assertFalse(new File(group, "no such thread").exists());
		assertFalse(new File(group, "no such thread").isDirectory());
		// Interrupting ends the one-minute sleep so the probe thread does not linger after the
		// test.
		t.interrupt();
	}

	@Test
	public void vUrlReadAndWrite() throws Exception {
		// Written on the host, bypassing the VFS, so that the URL write below replaces it.
		TestRoot.write("/home/guest/url.txt", "old");
		URL u = new URL("v:/home/guest/url.txt");
		try (OutputStream out = u.openConnection().getOutputStream()) {
			out.write("new".getBytes());
		}
		assertEquals("new", read(u.openStream()));
		// File.toURL yields the same v: URL, so the two compare equal.
		assertEquals(new File("/home/guest/url.txt").toURL(), u);
		TestRoot.write("/home/guest/url space.txt", "spaced");
		// A space stays literal in a v: URL and still resolves.
		assertEquals("spaced", read(new URL("v:/home/guest/url space.txt").openStream()));
	}

	@Test
	public void resourceUrlAndMount() throws Exception {
		// The bytes from the normal class loader are the reference for three paths: a resource:
		// URL, the VFS class loader, and a file under a resource: mount.
		byte[] expected = read(getClass().getResourceAsStream("/jvs/vfs/IFile.class")).getBytes();
		assertArrayEquals(expected, read(new URL("resource:/jvs/vfs/IFile.class").openStream()).getBytes());
		// As with ClassLoader.getResourceAsStream, the name has no leading slash.
		assertArrayEquals(expected, read(fs.getVfsClassLoader().getResourceAsStream("jvs/vfs/IFile.class")).getBytes());
		Files.createDirectories(root.resolve("res"));
		fs.mount("/res", new URI("resource:/jvs/"), "r");
		try {
			File f = new File("/res/vfs/IFile.class");
			assertTrue(f.exists());
			assertArrayEquals(expected, read(f.getInputStream()).getBytes());
			// The root of a resource: mount counts as a directory.
			assertTrue(new File("/res").isDirectory());
			assertFalse(new File("/res/none").exists());
		} finally {
			fs.unmount("/res");
		}
	}

	@Test
	public void fstabParsing() {
		// Blank lines, # comments and trailing # notes are skipped, and "bad", with a single
		// field, is dropped, leaving 2 entries. The v:/a mount point is stored as /a, and a line
		// without options gets "r".
		Fstab t = Fstab.parse(new StringReader("# comment\n\nv:/a file:/x rw # note\n/b proc:/\nbad\n"));
		assertEquals(2, t.size());
		Fstab.Entry a = (Fstab.Entry) t.get(0);
		assertEquals("/a", a.getMountpoint());
		assertEquals("file:/x", a.getUri().toString());
		assertTrue(a.canRead() && a.canWrite());
		Fstab.Entry b = (Fstab.Entry) t.get(1);
		assertEquals("r", b.getOptions());
		assertTrue(b.canRead());
		assertFalse(b.canWrite());
	}
}
