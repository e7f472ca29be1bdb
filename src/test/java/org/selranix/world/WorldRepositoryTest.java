/*
 * Builds a folder repository over the classpath repository and checks both listing and lookup. A
 * file in the folder is found by its base name and the bundled arena world by name. Any other file
 * is found by its path, and an unknown name gives null.
 */
package org.selranix.world;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.competitor.ClasspathWorldRepository;
import org.selranix.converter.tiled.TiledParser;
import org.selranix.game.stream.parser.UniverseContext;

class WorldRepositoryTest {
	@TempDir
	Path dir;

	@Test
	void listsAndLooksUpFolderAndClasspathWorlds() throws Exception {
		final String world = "{\"width\":2,\"height\":1,\"objects\":[]}";
		final File folder = Files.createDirectory(dir.resolve("worlds")).toFile();
		Files.writeString(folder.toPath().resolve("mine.json"), world);
		final Path other = Files.writeString(dir.resolve("other.json"), world);
		final TiledParser parser = new TiledParser(new UniverseContext("wall", "gem", "unit"));
		final WorldRepository repo = new WorldFolderSourceRepository(new ClasspathWorldRepository(parser), folder, parser);

		assertTrue(repo.getWorlds().stream().anyMatch(w -> w.getName().equals("mine")));
		final WorldSource arena = repo.lookup("arena");
		// arena is not in the folder, so this lookup is answered by the classpath repository,
		// whose arena is 12 tiles wide.
		assertEquals(12, arena.load().getWidth());
		assertEquals(2, repo.lookup("mine").load().getWidth());
		// A path outside the folder still resolves, named by its file name without .json.
		assertEquals("other", repo.lookup(other.toString()).getName());
		assertNull(repo.lookup("nowhere"));
	}
}
