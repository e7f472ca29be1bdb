/*
 * Collects world sources from every class path root that holds a worlds/ folder, whether that root
 * is a directory or a jar. Directory roots are handed to WorldFolderSourceRepository, and jar
 * roots are scanned entry by entry. Both use the constructor's parser.
 */
package org.selranix.competitor;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.selranix.api.attribute.World;
import org.selranix.api.logger.Logger;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.world.WorldFolderSourceRepository;
import org.selranix.world.WorldRepository;
import org.selranix.world.WorldSource;

/**
 * The *.json worlds in the classpath folder worlds/, in directories and jars.
 */
public class ClasspathWorldRepository implements WorldRepository {
	private static final String FOLDER = "worlds/";

	private final UniverseParser<World> parser;

	public ClasspathWorldRepository(UniverseParser<World> parser) {
		this.parser = parser;
	}

	@Override
	public Collection<WorldSource> getWorlds() {
		final List<WorldSource> worlds = new ArrayList<>();
		try {
			// getResources gives one URL per class path entry that holds the folder, so worlds
			// from several jars and directories are all gathered.
			final Enumeration<URL> roots = ClasspathWorldRepository.class.getClassLoader().getResources(FOLDER);
			for (final URL root : Collections.list(roots)) {
				if ("jar".equals(root.getProtocol())) {
					addJarWorlds(worlds, (JarURLConnection) root.openConnection());
				} else {
					worlds.addAll(WorldFolderSourceRepository.getWorlds(new File(root.toURI()), parser));
				}
			}
		} catch (final IOException | URISyntaxException | IllegalArgumentException e) {
			// A failure is logged, and the worlds found before it are still returned.
			Logger.getLogger(ClasspathWorldRepository.class).error("Could not list the classpath worlds", e);
		}
		return worlds;
	}

	private void addJarWorlds(List<WorldSource> worlds, JarURLConnection connection) throws IOException {
		// Without caches the connection hands out its own JarFile, so closing it below does not
		// close a shared one.
		connection.setUseCaches(false);
		try (JarFile jar = connection.getJarFile()) {
			for (final JarEntry entry : Collections.list(jar.entries())) {
				final String name = entry.getName();
				// Only direct children count: worlds/a.json is taken, but worlds/x/b.json is not,
				// because a slash follows the prefix.
				if (name.startsWith(FOLDER) && name.endsWith(".json") && name.indexOf('/', FOLDER.length()) < 0) {
					worlds.add(new WorldSource(new URL("jar:" + connection.getJarFileURL() + "!/" + name), parser));
				}
			}
		}
	}

	@Override
	public WorldSource load(String path) {
		// Read as a file system path, not looked up on the class path.
		return new WorldSource(new File(path), parser);
	}
}
