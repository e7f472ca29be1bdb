/*
 * Wraps game.properties with named getters that fall back to built-in defaults. getInstance loads
 * the file once and shares the result. A missing file leaves every getter on its default.
 * Class-valued settings become a fresh instance through reflection on each call; a class that
 * can't be made is logged and gives null.
 */
package org.selranix.game;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.selranix.api.logger.Logger;
import org.selranix.game.stream.parser.UniverseContext;
import org.selranix.launcher.Renderer;

/**
 * The game configuration read from /game.properties on the classpath.
 */
public class GameConfiguration extends PropertiesConfiguration {
	private static final Logger LOGGER = Logger.getLogger(GameConfiguration.class);
	private static GameConfiguration instance;

	public GameConfiguration(Properties properties) {
		super(properties);
	}

	public static GameConfiguration fromClasspath() {
		final Properties properties = new Properties();
		// getResourceAsStream gives null for a missing file, which leaves the properties empty
		// instead of failing.
		try (InputStream in = GameConfiguration.class.getResourceAsStream("/game.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			LOGGER.error("Could not read game.properties", e);
		}
		return new GameConfiguration(properties);
	}

	/**
	 * Synchronized so that concurrent first calls load the file only once.
	 */
	public static synchronized GameConfiguration getInstance() {
		if (instance == null) {
			instance = fromClasspath();
		}
		return instance;
	}

	public String getGameTitle() {
		return get("game.title", "SelraNix");
	}

	public GameFactory getGameFactory() {
		// Null when game.factory is not set.
		return create(get("game.factory", null));
	}

	/**
	 * A new renderer for each call, or null when none is configured or it can't be created.
	 */
	public Renderer getGameRenderer() {
		return create(get("game.renderer", null));
	}

	@SuppressWarnings("unchecked")
	private <T> T create(String className) {
		if (className == null) {
			return null;
		}
		try {
			// The class name is trimmed first, and the class needs a no-argument constructor.
			return (T) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			LOGGER.error("Could not create " + className, e);
			return null;
		}
	}

	public boolean hasWorld() {
		return Boolean.parseBoolean(get("game.world", "true"));
	}

	/**
	 * Like the other int getters, a value that isn't an integer throws NumberFormatException
	 * instead of falling back.
	 */
	public int getMaxNumberOfTeams() {
		return get("game.teams", 4);
	}

	public boolean getSpawnAIHost() {
		// Only "true", in any case, turns this on; "yes" or "1" count as false.
		return Boolean.parseBoolean(get("game.ai.spawn", "false"));
	}

	public int getFramesPerSecond() {
		return get("game.fps", 30);
	}

	public int getThumbnailHeight() {
		return get("game.thumbnail.height", 200);
	}

	public int getGameOverAnimationFrames() {
		return get("game.gameover.frames", 180);
	}

	public String getMissionControlUrl() {
		return get("game.missioncontrol.url", "http://localhost:8080/");
	}

	public int getTurns() {
		return get("game.turns", 100);
	}

	/**
	 * @param index the team's position, from 0; colours repeat when there are more teams
	 */
	public Color getTeamColor(int index) {
		final String[] colors = get("game.team.colors", "#d32f2f,#1976d2,#388e3c,#f9a825").split(",");
		// Colours cycle: with the four default entries, index 5 gets entry 1.
		return Color.decode(colors[index % colors.length].trim());
	}

	public UniverseContext getUniverseContext() {
		// The type names are split at commas exactly as written.
		return new UniverseContext(get("game.objects", "wall,gem,unit").split(","));
	}
}
