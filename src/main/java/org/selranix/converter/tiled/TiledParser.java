/*
 * Builds a World from a Tiled map. Tile layers are read cell by cell, with each gid mapped to a
 * type through the tilesets. Cells whose gid has no type are skipped. Objects in object layers are
 * placed by their pixel position divided by the tile size. They take a team from a "team"
 * property.
 */
package org.selranix.converter.tiled;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selranix.api.attribute.World;
import org.selranix.game.stream.parser.UniverseContext;
import org.selranix.game.stream.parser.UniverseParser;

/**
 * Reads maps saved by the Tiled editor as JSON; a file without layers is read as the universe format.
 */
public class TiledParser extends UniverseParser<World> {
	/**
	 * Masks out the three highest of the 32 gid bits, so 0x80000005 looks up the same type as 5.
	 */
	private static final long FLIP_BITS = 0xE0000000L;

	public TiledParser(UniverseContext context) {
		super(World.class, context);
	}

	@Override
	protected World parseWorld(JSONObject json) {
		final JSONArray layers = json.optJSONArray("layers");
		if (layers == null) {
			return super.parseWorld(json);
		}
		final int width = json.getInt("width");
		final World world = new World(width, json.getInt("height"));
		final Map<Long, String> tileTypes = readTileTypes(json.optJSONArray("tilesets", new JSONArray()));
		for (int l = 0; l < layers.length(); l++) {
			final JSONObject layer = layers.getJSONObject(l);
			final JSONArray data = layer.optJSONArray("data", new JSONArray());
			for (int i = 0; i < data.length(); i++) {
				final String type = tileTypes.get(data.getLong(i) & ~FLIP_BITS);
				if (type != null) {
					// Cells fill rows left to right: with width 10, index 23 lands at (3,2). Tile
					// cells pass 0 as the team.
					add(world, type, i % width, i / width, 0);
				}
			}
			final JSONArray objects = layer.optJSONArray("objects", new JSONArray());
			for (int i = 0; i < objects.length(); i++) {
				final JSONObject object = objects.getJSONObject(i);
				// Pixel positions are cut down to whole tiles, so x 48 with a tilewidth of 32
				// gives column 1.
				add(world, typeOf(object), (int) (object.getDouble("x") / json.getInt("tilewidth")),
						(int) (object.getDouble("y") / json.getInt("tileheight")), teamOf(object));
			}
		}
		return world;
	}

	/**
	 * Maps each gid (firstgid + id) of the embedded tilesets' tiles to its type.
	 */
	private static Map<Long, String> readTileTypes(JSONArray tilesets) {
		final Map<Long, String> types = new HashMap<>();
		for (int s = 0; s < tilesets.length(); s++) {
			final JSONObject tileset = tilesets.getJSONObject(s);
			final JSONArray tiles = tileset.optJSONArray("tiles", new JSONArray());
			for (int i = 0; i < tiles.length(); i++) {
				final JSONObject tile = tiles.getJSONObject(i);
				if (!typeOf(tile).isEmpty()) {
					// A gid is firstgid plus the tile's local id: firstgid 1 and id 4 give 5.
					// Tiles with neither a type nor a class are left out.
					types.put(tileset.getLong("firstgid") + tile.getLong("id"), typeOf(tile));
				}
			}
		}
		return types;
	}

	private static String typeOf(JSONObject json) {
		final String type = json.optString("type");
		// Falls back to "class" when "type" is missing or empty.
		return type.isEmpty() ? json.optString("class") : type;
	}

	private static int teamOf(JSONObject object) {
		final JSONArray properties = object.optJSONArray("properties", new JSONArray());
		for (int i = 0; i < properties.length(); i++) {
			if ("team".equals(properties.getJSONObject(i).optString("name"))) {
				return properties.getJSONObject(i).optInt("value");
			}
		}
		// An object with no "team" property, or a non-numeric value, gets 0.
		return 0;
	}
}
