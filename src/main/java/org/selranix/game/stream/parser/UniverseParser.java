package org.selranix.game.stream.parser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.Tile;
import org.selranix.api.attribute.World;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;

/**
 * Reads a world in the universe format; objects of types the context does not know are left out.
 */
public class UniverseParser<T> {
	private static final Logger LOGGER = Logger.getLogger(UniverseParser.class);

	private final Class<T> type;
	private final UniverseContext context;

	public UniverseParser(Class<T> type, UniverseContext context) {
		this.type = type;
		this.context = context;
	}

	public T parse(InputStream in) throws IOException {
		return type.cast(parseWorld(new JSONObject(new JSONTokener(in))));
	}

	protected World parseWorld(JSONObject json) {
		final World world = new World(json.getInt("width"), json.getInt("height"));
		final JSONArray objects = json.optJSONArray("objects", new JSONArray());
		for (int i = 0; i < objects.length(); i++) {
			final JSONObject object = objects.getJSONObject(i);
			add(world, object.getString("type"), object.getInt("x"), object.getInt("y"), object.optInt("team"));
		}
		return world;
	}

	/**
	 * Puts an object on tile x, y; team 0 means none, team i gets a placeholder Team(i, "Team i").
	 */
	protected void add(World world, String objectType, int x, int y, int team) {
		final Tile tile = world.getTile(x, y);
		if (!context.knows(objectType) || tile == null) {
			LOGGER.warn("Left out object '" + objectType + "' at " + x + "," + y);
			return;
		}
		tile.get().add(new GameObject(objectType, team > 0 ? new Team(team, "Team " + team) : null));
	}
}
