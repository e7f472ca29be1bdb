/*
 * Lists the world files of a folder ahead of the classpath's worlds, and loads any path as a
 * world, all with the one parser given.
 */
package org.selranix.world;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.selranix.api.attribute.World;
import org.selranix.competitor.ClasspathWorldRepository;
import org.selranix.game.stream.parser.UniverseParser;

/**
 * The *.json worlds of a folder, then those of the classpath.
 */
public class WorldFolderSourceRepository implements WorldRepository {
	private final ClasspathWorldRepository classpathRepository;
	private final File folder;
	private final UniverseParser<World> parser;

	public WorldFolderSourceRepository(ClasspathWorldRepository classpathRepository, File folder,
			UniverseParser<World> parser) {
		this.classpathRepository = classpathRepository;
		this.folder = folder;
		this.parser = parser;
	}

	@Override
	public Collection<WorldSource> getWorlds() {
		// Folder worlds come first, so a lookup by name finds a folder world before a classpath
		// world of the same name.
		final List<WorldSource> worlds = getWorlds(folder, parser);
		worlds.addAll(classpathRepository.getWorlds());
		return worlds;
	}

	/**
	 * The *.json worlds of a folder by name; a missing folder has none.
	 */
	public static List<WorldSource> getWorlds(File folder, UniverseParser<World> parser) {
		final List<WorldSource> worlds = new ArrayList<>();
		// listFiles returns null for a missing or unreadable folder; the suffix test is
		// case-sensitive, so ".JSON" files are skipped.
		final File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
		if (files != null) {
			// Sorting by path gives a stable order, which the listing itself does not promise.
			Arrays.sort(files);
			for (final File file : files) {
				worlds.add(new WorldSource(file, parser));
			}
		}
		return worlds;
	}

	@Override
	public WorldSource load(String path) {
		// The path is not checked here, so a missing file fails only once it is read.
		return new WorldSource(new File(path), parser);
	}
}
