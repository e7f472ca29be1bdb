/*
 * Entry point: builds the AI and world repositories, wires them into a Launcher with the classpath
 * configuration, and hands the command line to SelranixCli. Without arguments the command defaults
 * to "ui". The world repository set here, parsed with TiledParser, replaces the one the Launcher
 * creates for itself.
 */
package org.selranix.launcher;

import java.io.File;
import java.util.Arrays;

import org.selranix.ai.AISourceRepository;
import org.selranix.ai.ClasspathAISourceRepository;
import org.selranix.ai.JarFolderAISourceRepository;
import org.selranix.ai.MultiLocationAISourceRepository;
import org.selranix.api.attribute.World;
import org.selranix.cli.SelranixCli;
import org.selranix.competitor.ClasspathWorldRepository;
import org.selranix.converter.tiled.TiledParser;
import org.selranix.game.GameConfiguration;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.world.WorldFolderSourceRepository;
import org.selranix.world.WorldRepository;

public class Main {

	public static void main(String[] args) {

		final AISourceRepository aiRepo = loadAiRepository();
		final GameConfiguration gameProperties = GameConfiguration.fromClasspath();
		final Launcher launcher = new Launcher(gameProperties);
		final WorldRepository worldRepo = loadWorldRepository(new TiledParser(gameProperties.getUniverseContext()));
		launcher.setWorldRepository(worldRepo);
		launcher.setAISourceRepository(aiRepo);

		final SelranixCli cli = new SelranixCli(launcher, gameProperties);

		// Arguments a, b, c give command a with arguments b and c; no arguments give "ui" and an
		// empty array.
		final String command = args.length > 0 ? args[0] : "ui";
		final String[] commandArgs = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
		cli.run(command, commandArgs);
	}

	private static AISourceRepository loadAiRepository() {
		AISourceRepository repository = new ClasspathAISourceRepository();

		if (Launcher.isInstalled()) {
			final File aiFolder = new File(Launcher.getHome(), "ais");
			// AIs come from the classpath and from jar files in the home folder's ais directory,
			// which is not checked for existence.
			repository = new MultiLocationAISourceRepository(repository, new JarFolderAISourceRepository(aiFolder));
		}
		return repository;
	}

	private static WorldRepository loadWorldRepository(UniverseParser<World> universeParser) {
		final ClasspathWorldRepository classpathWorldRepository = new ClasspathWorldRepository(universeParser);
		WorldRepository worldRepo = classpathWorldRepository;
		// The worlds directory is added only if it exists and is a directory; otherwise only
		// classpath worlds are offered.
		if (Launcher.isInstalled()) {
			final File worldFolder = new File(Launcher.getHome(), "worlds");
			if (worldFolder.exists() && worldFolder.isDirectory()) {
				worldRepo = new WorldFolderSourceRepository(classpathWorldRepository, worldFolder,
						universeParser);
			}
		}
		return worldRepo;
	}
}
