package org.selranix.world;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.selranix.api.attribute.World;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.game.stream.parser.UniverseParser;

/**
 * One world file, by URL: a file or a classpath resource.
 */
public class WorldSource {
	private static final Logger LOGGER = Logger.getLogger(WorldSource.class);

	private final URL url;
	private final UniverseParser<World> parser;
	private List<Team> teams = new ArrayList<>();
	private BufferedImage thumbnail;

	public WorldSource(URL url, UniverseParser<World> parser) {
		this.url = url;
		this.parser = parser;
	}

	public WorldSource(File file, UniverseParser<World> parser) {
		this(toURL(file), parser);
	}

	private static URL toURL(File file) {
		try {
			return file.toURI().toURL();
		} catch (final MalformedURLException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The file name without .json.
	 */
	public String getName() {
		return URLDecoder.decode(getRawName().replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private String getRawName() {
		final String path = url.getPath();
		final String name = path.substring(path.lastIndexOf('/') + 1);
		return name.endsWith(".json") ? name.substring(0, name.length() - ".json".length()) : name;
	}

	/**
	 * The file, or null when the world is not a plain file (e.g. inside a jar).
	 */
	private File getFile() {
		try {
			return "file".equals(url.getProtocol()) ? new File(url.toURI()) : null;
		} catch (final URISyntaxException | IllegalArgumentException e) {
			return null;
		}
	}

	public void setTeams(List<Team> teams) {
		this.teams = teams;
	}

	/**
	 * Parses the world; each object of team i gets the i-th team set.
	 */
	public World load() {
		try (InputStream in = url.openStream()) {
			final World world = parser.parse(in);
			world.getTiles(tile -> tile.get().forEach(object -> {
				final int index = object.getTeam() == null ? 0 : object.getTeam().getIndex();
				if (index >= 1 && index <= teams.size()) {
					object.setTeam(teams.get(index - 1));
				}
			}));
			return world;
		} catch (final IOException | JSONException e) {
			throw new IllegalStateException("The world " + this + " could not be read: " + e.getMessage(), e);
		}
	}

	/**
	 * The saved thumbnail, else <name>.png beside the file, else null.
	 */
	public BufferedImage getThumbnail() {
		if (thumbnail == null) {
			try {
				thumbnail = ImageIO.read(new URL(url, getRawName() + ".png"));
			} catch (final IOException e) {
				LOGGER.debug("No thumbnail for " + this);
			}
		}
		return thumbnail;
	}

	/**
	 * Writes <name>.png beside the file; the image is kept in memory in any case.
	 */
	public void saveThumbnail(BufferedImage image) {
		thumbnail = image;
		final File file = getFile();
		if (file != null) {
			try {
				ImageIO.write(image, "png", new File(file.getParentFile(), getName() + ".png"));
			} catch (final IOException e) {
				LOGGER.warn("Could not save the thumbnail of " + this + ": " + e.getMessage());
			}
		}
	}

	@Override
	public String toString() {
		final File file = getFile();
		return file == null ? url.toString() : file.getPath();
	}
}
