/*
 * Plays the gem game on a World. Each playTurn builds one record and asks each competitor with an
 * AI for orders, in index order. Each competitor's orders are applied through move before the next
 * one is asked, so an earlier competitor can block a later one. turn counts the turns played, and
 * scores holds one total per competitor; getTurnRecord reads both, and isOver reads turn.
 */
package org.selranix.game;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.Tile;
import org.selranix.api.attribute.World;
import org.selranix.api.logger.Logger;
import org.selranix.competitor.Competitor;

/**
 * Units collect gems: each turn every competitor moves its units one tile N, E, S or W; a unit
 * stepping onto a gem takes it and scores 1. Ends after the turn limit or when no gem is left.
 */
public class GemGame extends Game {
	private static final Logger LOGGER = Logger.getLogger(GemGame.class);

	private final World world;
	private final int turns;
	private final Competitor[] competitors;
	private final int[] scores;
	private int turn;

	public GemGame(World world, int turns, Competitor... competitors) {
		this.world = world;
		this.turns = turns;
		this.competitors = competitors;
		this.scores = new int[competitors.length];
	}

	@Override
	protected JSONObject getTurnRecord() {
		final JSONArray teams = new JSONArray();
		final JSONArray scoreValues = new JSONArray();
		for (int i = 0; i < competitors.length; i++) {
			teams.put(competitors[i].getName());
			// Each score is wrapped in its own one-element array.
			scoreValues.put(new JSONArray().put(scores[i]));
		}
		return new JSONObject().put("turn", turn).put("turns", turns).put("teams", teams)
				.put("scores", scoreValues).put("world", world.toJSON());
	}

	@Override
	protected boolean isOver() {
		final AtomicBoolean gemLeft = new AtomicBoolean();
		// compareAndSet only flips false to true, so once a gem is seen, later tiles can't clear
		// the flag.
		world.getTiles(tile -> gemLeft.compareAndSet(false, has(tile, "gem")));
		return turn >= turns || !gemLeft.get();
	}

	@Override
	protected void playTurn() {
		// Built once before any move, so every AI sees the world as it was at the start of the
		// turn. toJSON builds new objects, so later moves don't change this record.
		final JSONObject state = getTurnRecord();
		for (int i = 0; i < competitors.length; i++) {
			final Competitor competitor = competitors[i];
			if (competitor.getAI() == null) {
				continue;
			}
			JSONObject orders;
			try {
				// The same record is reused, with "team" overwritten with this competitor's index
				// before each call.
				orders = competitor.getAI().turn(state.put("team", competitor.getIndex()));
			} catch (RuntimeException e) {
				LOGGER.error("The AI of " + competitor.getName() + " failed in turn " + turn, e);
				continue;
			}
			if (orders != null) {
				for (String position : orders.keySet()) {
					// Values are turned into text, so only the exact strings N, E, S and W move a
					// unit.
					move(i, position, String.valueOf(orders.get(position)));
				}
			}
		}
		turn++;
	}

	/**
	 * Moves the competitor's unit on the tile "x,y" one tile; bad orders and blocked moves are
	 * ignored.
	 */
	private void move(int competitor, String position, String direction) {
		final Point step = "N".equals(direction) ? new Point(0, -1)
				: "E".equals(direction) ? new Point(1, 0)
				: "S".equals(direction) ? new Point(0, 1)
				: "W".equals(direction) ? new Point(-1, 0) : null;
		final String[] xy = position.split(",");
		if (step == null || xy.length != 2) {
			return;
		}
		final Tile from;
		try {
			// The order "1,1" with "N" takes the step (0,-1) and tries to move a unit from (1,1)
			// to (1,0). Spaces around the numbers are allowed.
			from = world.getTile(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
		} catch (NumberFormatException e) {
			return;
		}
		// Only a unit whose team index equals this competitor's can move; the first such unit on
		// the tile is taken.
		final GameObject unit = from == null ? null : from.get().stream()
				.filter(object -> "unit".equals(object.getType()) && object.getTeam() != null
						&& object.getTeam().getIndex() == competitors[competitor].getIndex())
				.findFirst().orElse(null);
		if (unit == null) {
			return;
		}
		final Tile to = world.getTile(from.getPosition().x + step.x, from.getPosition().y + step.y);
		// Any unit blocks, including one of the same team, as do a wall and the world's edge.
		if (to == null || has(to, "wall") || has(to, "unit")) {
			return;
		}
		from.get().remove(unit);
		final int gems = to.get().size();
		to.get().removeIf(object -> "gem".equals(object.getType()));
		// Scores the number of objects removeIf dropped: a tile with two gems adds 2. The unit is
		// added afterwards, so it isn't counted.
		scores[competitor] += gems - to.get().size();
		to.get().add(unit);
	}

	private static boolean has(Tile tile, String type) {
		return tile.get().stream().anyMatch(object -> type.equals(object.getType()));
	}
}
