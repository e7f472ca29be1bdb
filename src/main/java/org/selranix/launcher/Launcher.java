/*
 * Builds games from a GameConfiguration plus AI and world repositories, and runs them either
 * headless on the caller's thread or on a three-thread pool with a renderer for the UI. createGame
 * deletes the previous replay file, turns the chosen AI sources into competitors (padding with
 * idle ones up to the configured maximum), loads the world and hands both to the configured
 * GameFactory. runHeadless and startGame then attach a replay serializer writing to
 * getReplayFilePath. runUI first renders any missing world thumbnails, then opens the launcher
 * frame. Because the replay path depends on outputPath, setOutputPath must be called before a game
 * is created for it to take effect.
 */
package org.selranix.launcher;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.selranix.ai.AISource;
import org.selranix.ai.AISourceRepository;
import org.selranix.ai.ClasspathAISourceRepository;
import org.selranix.api.attribute.World;
import org.selranix.api.logger.Logger;
import org.selranix.competitor.ClasspathWorldRepository;
import org.selranix.competitor.Competitor;
import org.selranix.game.Game;
import org.selranix.game.GameConfiguration;
import org.selranix.game.GameFactory;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.launcher.ui.SelraNixFrame;
import org.selranix.launcher.ui.WorldRenderer;
import org.selranix.world.WorldRepository;
import org.selranix.world.WorldSource;

public class Launcher {
	/**
	 * Read from the configuration singleton when the class loads, not from the configuration
	 * passed to the constructor.
	 */
	private static final int THUMBNAIL_HEIGHT = GameConfiguration.getInstance().getThumbnailHeight();

	private AISourceRepository aiRepo = new ClasspathAISourceRepository();
	private GameConfiguration gameProperties;
	private ExecutorService executor;

	/**
	 * Default repository parsed with the singleton's universe context; replaced by
	 * setWorldRepository.
	 */
	private WorldRepository worldRepo = new ClasspathWorldRepository(new UniverseParser<World>(World.class,
			GameConfiguration.getInstance().getUniverseContext()));

	/**
	 * Null means the default path under the home folder; see getReplayFilePath.
	 */
	private String outputPath;

	/**
	 * Only games started through startGame are kept here, so the next startGame can stop them;
	 * runHeadless uses a local game.
	 */
	private Game game;

	public Launcher(GameConfiguration gameProperties) {
		this.gameProperties = gameProperties;
		this.executor = Executors.newFixedThreadPool(3);
	}

	/**
	 * Uses the APP_HOME environment variable, else the working directory, so the result is never
	 * null.
	 */
	public static File getHome() {
		final String appHome = System.getenv("APP_HOME");
		if (appHome == null) {
			return new File(".");
		} else {
			return new File(appHome);
		}
	}

	/**
	 * Failures from thumbnail rendering or frame creation are printed, not rethrown.
	 */
	public void runUI() {
		try {
			updateWorldThumbnails();
			SelraNixFrame.create(gameProperties.getGameTitle(), this);
		} catch (final Exception e) {
			System.out.println("The Launcher UI could not be created: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only worlds without a thumbnail are rendered. The scale assumes 100 drawing units per world
	 * unit: with a thumbnail height of 200 and a world 10 high and 15 wide, scale is 0.2 and the
	 * image is 300 by 200.
	 */
	private void updateWorldThumbnails() {
		for (final WorldSource worldSource : getWorldRepository().getWorlds()) {
			if (worldSource.getThumbnail() == null) {
				final Renderer renderer = createRenderer();
				final World world = worldSource.load();
				final double scale = THUMBNAIL_HEIGHT / (100.0 * world.getHeight());
				final Dimension imageSize = new Dimension((int) (scale * world.getWidth() * 100), THUMBNAIL_HEIGHT);
				final BufferedImage bImg = new BufferedImage((int) imageSize.getWidth(), (int) imageSize.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				final Graphics2D g = bImg.createGraphics();
				final AffineTransform transform = new AffineTransform();
				transform.scale(scale, scale);
				g.setTransform(transform);
				try {
					// Only a WorldRenderer receives the loaded world; other renderers draw without
					// it.
					if (renderer instanceof WorldRenderer) {
						((WorldRenderer) renderer).setWorld(world);
					}
					renderer.drawBackground(g, imageSize);
					renderer.draw(g, imageSize);
					worldSource.saveThumbnail(bImg);
				} finally {
					g.dispose();
				}
			}
		}
	}

	public void setAISourceRepository(AISourceRepository aiRepo) {
		// Null falls back to the classpath repository, so aiRepo is never null.
		this.aiRepo = aiRepo == null ? new ClasspathAISourceRepository() : aiRepo;
	}

	public AISourceRepository getAiRepo() {
		return aiRepo;
	}

	public WorldRepository getWorldRepository() {
		return worldRepo;
	}

	/**
	 * Does not create a game UI, but simply runs the game headless
	 *
	 * @param world the world source
	 * @param ais   the ais which should compete
	 */
	public void runHeadless(WorldSource world, Collection<AISource> ais) {
		// start runs on the calling thread here, and this game is not stored in the game field.
		final Game game = createGame(world, ais);
		addGameSerializer(game);
		game.start();
	}

	private void addGameSerializer(Game game) {
		try {
			// If the serializer cannot be created, the error is printed and the game runs without
			// a replay.
			game.addGameListener(game.createGameSerializer(getReplayFilePath()));
		} catch (final Exception e) {
			System.err.println("Could not create save file.");
			e.printStackTrace();
		}
	}

	public void launchGame(WorldSource world, Collection<AISource> ais) {
		final Renderer renderer = startGame(world, ais);
		try {
			// The game is already running on the executor even if the frame cannot be created.
			SelraNixFrame.createGameOnly(gameProperties.getGameTitle(), this, renderer);
		} catch (final Exception e) {
			System.out.println("The renderer UI could not be created: " + e.getMessage());
		}
	}

	public Game createGame(WorldSource worldSource, Collection<AISource> ais) {
		final GameFactory gameFactory = gameProperties.getGameFactory();
		// Runs before competitors are loaded, since spawned AI hosts are given the replay path.
		deleteReplayFile();
		final Collection<Competitor> competitors = loadCompetitors(ais);
		World world = World.EMPTY;
		if (worldSource != null) {
			// Teams are set before load so the loaded world uses these competitors.
			worldSource.setTeams(competitors.stream().collect(Collectors.toList()));
			world = worldSource.load();
		}

		// Tiles holding more than one object are only logged; the game is still created.
		world.getTiles(tile -> {
			if (tile.get().size() > 1) {
				Logger.getLogger(Launcher.class).error("Mulitple GameObjects on " + tile.getPosition());
			}
		});
		// When the configuration has no world, the factory gets null even if a world was loaded.
		return gameFactory.create(gameProperties.hasWorld() ? world : null,
				competitors.toArray(new Competitor[competitors.size()]));
	}

	private void deleteReplayFile() {
		final File replayFile = new File(getReplayFilePath());
		if (replayFile.isFile()) {
			replayFile.delete();
		}
	}

	public String getReplayFilePath() {
		// If the canonical path fails, home stays empty and the result is the relative path
		// bin/save.replay.
		String home = "";

		try {
			home = getHome().getCanonicalPath() + "/";
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// A set outputPath is used as-is, not joined to the home folder.
		return outputPath == null ? home + "bin/save.replay" : outputPath;
	}

	private Collection<Competitor> loadCompetitors(Collection<AISource> ais) {
		final List<Competitor> competitors = new ArrayList<>(gameProperties.getMaxNumberOfTeams());

		final Iterator<AISource> aisIterator = ais.iterator();
		// Team indices start at 1. With a maximum of 4 and two AIs, the AIs get 1 and 2 and idle
		// competitors fill 3 and 4; extra AIs beyond the maximum are all kept.
		int index = 1;
		while (aisIterator.hasNext()) {
			final AISource ai = aisIterator.next();

			ai.setTeamIndex(index);

			// A spawned AI host receives the replay path; otherwise the source supplies its team
			// directly.
			final Competitor competitor = gameProperties.getSpawnAIHost() ? ai.spawnTeam(getReplayFilePath())
					: ai.getTeam();
			competitors.add(competitor);
			index++;
		}

		for (; index <= gameProperties.getMaxNumberOfTeams(); index++) {
			// fill up competitors with an idle ai if not enough were selected.
			Logger.getLogger(Launcher.class).warn("Not enough teams selected, using DoNothingAI for team index " + index);
			competitors.add(new Competitor(index, "DoNothing", null));
		}
		return competitors;
	}

	public Collection<AISource> getAISources() {
		// Null sources are dropped and the rest sorted case-insensitively by upper-cased name,
		// with null names last.
		return aiRepo.getAIs()
				.stream().filter(ai -> ai != null).sorted((first, second) -> {
					if (first.getName() == null) {
						if (second.getName() == null) {
							return 0;
						} else {
							return 1;
						}
					} else {
						if (second.getName() == null) {
							return -1;
						} else {
							return first.getName().toUpperCase().compareTo(second.getName().toUpperCase());
						}
					}
				})
				.collect(Collectors.toList());
	}

	public GameConfiguration getGameProperties() {
		return gameProperties;
	}

	public Renderer createRenderer() {
		final Renderer renderer = gameProperties.getGameRenderer();
		if (renderer == null) {
			// Callers get Renderer.NONE instead of null when no renderer is configured.
			return Renderer.NONE;
		}
		return renderer;
	}

	public Renderer startGame(WorldSource worldSource, Collection<AISource> ais) {
		if (game != null) {
			game.stop();
		}

		game = createGame(worldSource, ais);

		final Renderer renderer = createRenderer();
		game.addGameListener(renderer.getGameListener());
		addGameSerializer(game);
		// start runs on the pool, so this returns right away while the game plays.
		executor.execute(game::start);

		return renderer;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void setWorldRepository(WorldRepository worldRepo) {
		// Unlike setAISourceRepository, null is stored as given.
		this.worldRepo = worldRepo;
	}

	public Collection<? extends WorldSource> getWorldSources() {
		return worldRepo.getWorlds();
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public static boolean isInstalled() {
		return getHome() != null;
	}

}
