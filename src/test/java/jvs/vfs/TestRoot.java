package jvs.vfs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Copies the shipped vfs/ into a temporary folder and makes it the root before the file system
 * boots; every test class of the run shares it.
 */
public class TestRoot {
	private static Path root;

	public static synchronized Path init() throws IOException {
		if (root == null) {
			root = Files.createTempDirectory("vfs");
			Path src = Paths.get("vfs");
			try (Stream<Path> s = Files.walk(src)) {
				for (Path p : (Iterable<Path>) s::iterator) {
					if (!p.equals(src)) {
						Files.copy(p, root.resolve(src.relativize(p).toString()));
					}
				}
			}
			System.setProperty("jvs.root", root.toString());
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try (Stream<Path> s = Files.walk(root)) {
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				} catch (IOException e) {
				}
			}));
		}
		FileSystem.getFileSystem();
		return root;
	}

	/** Writes a file below the temporary root, bypassing the VFS. */
	public static Path write(String path, String content) throws IOException {
		Path p = init().resolve(path.substring(1));
		Files.createDirectories(p.getParent());
		return Files.write(p, content.getBytes());
	}
}
