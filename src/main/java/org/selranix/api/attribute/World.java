/*
 * Holds a fixed grid of tiles, all made once in the constructor. getTile guards the bounds,
 * getTiles walks the rows from y 0, and toJSON flattens every object of every tile into one list
 * along with its coordinates.
 */
package org.selranix.api.attribute;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A map of width x height tiles.
 */
public class World {
	public static final World EMPTY = new World(0, 0);

	private final Tile[][] tiles;
	private final int width;
	private final int height;

	public World(int width, int height) {
		this.width = width;
		this.height = height;
		// Indexed [y][x], so a 3 by 2 world has 2 rows of 3 tiles.
		this.tiles = new Tile[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				tiles[y][x] = new Tile(x, y);
			}
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Every tile, row by row.
	 */
	public void getTiles(Consumer<Tile> consumer) {
		for (Tile[] row : tiles) {
			for (Tile tile : row) {
				consumer.accept(tile);
			}
		}
	}

	/**
	 * @return the tile, or null outside the world
	 */
	public Tile getTile(int x, int y) {
		// On a 3 by 2 world, both (3,0) and (0,-1) give null.
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return null;
		}
		return tiles[y][x];
	}

	/**
	 * The world in the universe format.
	 */
	public JSONObject toJSON() {
		final JSONArray objects = new JSONArray();
		getTiles(tile -> tile.get().forEach(object -> {
			final JSONObject json = new JSONObject().put("type", object.getType())
					.put("x", tile.getPosition().x).put("y", tile.getPosition().y);
			// An object without a team gets no "team" key.
			if (object.getTeam() != null) {
				json.put("team", object.getTeam().getIndex());
			}
			objects.put(json);
		}));
		return new JSONObject().put("width", width).put("height", height).put("objects", objects);
	}
}
