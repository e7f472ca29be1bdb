/*
 * Picks moves for its own units by a breadth-first search over the grid in the turn state. turn
 * folds all objects into a map from "x,y" to the text of what stands there. It finds the tiles
 * whose text contains "unit" followed by its own team number and orders each one in the direction
 * firstStep returns. A unit that cannot reach any gem gets no entry in the orders.
 */
package org.selranix.ai;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selranix.api.ai.AI;

/**
 * A test AI that walks each of its units along a shortest path to the nearest gem.
 */
public class SeekerAI implements AI {

	@Override
	public String getName() {
		return "Seeker";
	}

	@Override
	public JSONObject turn(JSONObject state) {
		final Map<String, String> tiles = new HashMap<>();
		final JSONArray objects = state.getJSONObject("world").getJSONArray("objects");
		for (int i = 0; i < objects.length(); i++) {
			final JSONObject o = objects.getJSONObject(i);
			// An object without a team adds optInt's default 0, so a gem reads "gem0". Objects
			// that share a tile are joined in order, for example "wall0unit2".
			tiles.merge(o.getInt("x") + "," + o.getInt("y"), o.getString("type") + o.optInt("team"), String::concat);
		}
		final JSONObject orders = new JSONObject();
		tiles.forEach((unit, what) -> {
			if (what.contains("unit" + state.getInt("team"))) {
				final JSONObject world = state.getJSONObject("world");
				final String step = firstStep(unit, tiles, world.getInt("width"), world.getInt("height"));
				if (step != null) {
					orders.put(unit, step);
				}
			}
		});
		return orders;
	}

	private static String firstStep(String start, Map<String, String> tiles, int width, int height) {
		final Map<String, String> firstSteps = new HashMap<>();
		final Set<String> seen = new HashSet<>(Set.of(start));
		final Queue<String> queue = new ArrayDeque<>(Set.of(start));
		while (!queue.isEmpty()) {
			final String at = queue.remove();
			final String[] xy = at.split(",");
			final int x = Integer.parseInt(xy[0]), y = Integer.parseInt(xy[1]);
			final int[][] moves = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
			for (int m = 0; m < 4; m++) {
				final int toX = x + moves[m][0], toY = y + moves[m][1];
				final String to = toX + "," + toY, what = tiles.getOrDefault(to, "");
				// Walls and all units block the way, your own units included. seen.add both marks
				// a tile and rejects one that has already been queued, so each tile is expanded at
				// most once.
				if (toX < 0 || toY < 0 || toX >= width || toY >= height || what.contains("wall")
						|| what.contains("unit") || !seen.add(to)) {
					continue;
				}
				// Neighbours of the start have no entry yet, so each takes its own letter from
				// "NESW" by index m (0,-1 is N). Every farther tile inherits the letter of the
				// tile it was reached from.
				final String first = firstSteps.getOrDefault(at, "NESW".substring(m, m + 1));
				if (what.contains("gem")) {
					return first;
				}
				firstSteps.put(to, first);
				queue.add(to);
			}
		}
		return null;
	}
}
