/*
 * copy() mirrors one example folder into a target directory, and variant() then derives new files
 * from a copied file by a single text replacement.
 */
package testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * An example's data folder copied, so that a test can serve it with files of another shape added.
 */
public final class ExampleData {

	public static File copy(String example, File to) throws IOException {
		Path from = new File("examples/data", example).toPath();
		// Files.walk gives the root first and each parent before its children, so every directory
		// exists before files go into it; the root maps to the target itself, which already
		// exists, and so is skipped.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.toPath().resolve(from.relativize(file).toString());
				if (!Files.exists(target)) {
					Files.copy(file, target);
				}
			}
		}
		return to;
	}

	/** Writes a file into the folder, made from one of the example's files with one change. */
	public static void variant(File folder, String from, String name, String text, String replacement) throws IOException {
		String content = new String(Files.readAllBytes(new File(folder, from).toPath()), StandardCharsets.UTF_8);
		// replace changes every occurrence, not just the first; if the text is absent the new file
		// is an unchanged copy.
		Files.write(new File(folder, name).toPath(), content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
	}
}
