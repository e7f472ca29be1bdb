/*
 * Tests the gem game both through the command line and in process. The command line tests cover a
 * headless run that writes a replay and a factory whose game needs no world. The in-process tests
 * play GemGame directly on small hand-built worlds from the world, ai and play helpers, and check
 * Score arithmetic. play attaches a listener that copies every turn record and adds a null on game
 * over, which it checks and removes.
 */
package org.selranix.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.Selranix;
import org.selranix.ai.IdleAI;
import org.selranix.api.ai.AI;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;
import org.selranix.api.team.Team;
import org.selranix.cli.SelranixCli;
import org.selranix.competitor.Competitor;
import org.selranix.game.score.Score;
import org.selranix.launcher.Launcher;
import org.selranix.listener.GameListener;

class GemGameTest {
	@TempDir
	File home;

	@Test
	void aHeadlessRunWritesTheReplay() throws Exception {
		final String world = Selranix.world(new File(home, "w.json")).getPath();
		final String idle = Selranix.jar(new File(home, "ais/idle.jar"), IdleAI.class).getPath();
		// The run is made twice into the same home, and the checks below read bin/save.replay as
		// the second run left it.
		for (int run = 0; run < 2; run++) {
			assertEquals(0, Selranix.run(home, "run", "-headless", "-world", world, "-team",
					"org.selranix.ai.SeekerAI", "-team", idle).exit());
		}
		final JSONArray turns = new JSONArray(Files.readString(new File(home, "bin/save.replay").toPath()));
		final JSONObject last = turns.getJSONObject(turns.length() - 1);
		assertEquals(0, turns.getJSONObject(0).getInt("turn"));
		assertEquals(turns.length() - 1, last.getInt("turn"));
		// Four teams are recorded though only two were given. The unfilled seats show as DoNothing
		// with score 0, while the Seeker scores 2 and, as the next check shows, leaves no gem in
		// the last world.
		assertEquals("[[2],[0],[0],[0]]", last.getJSONArray("scores").toString());
		assertEquals("[\"Seeker\",\"Idle\",\"DoNothing\",\"DoNothing\"]", last.getJSONArray("teams").toString());
		assertTrue(!last.getJSONObject("world").toString().contains("gem"));

		final File out = new File(home, "out");
		out.mkdir();
		assertEquals(0, Selranix.run(home, "run", "-headless", "-world", world, "-out", out.getPath()).exit());
		assertTrue(new File(out, "save.replay").isFile());
	}

	@Test
	void aGameThatNeedsNoWorldRunsWithoutOne() throws Exception {
		final GameConfiguration config = GameConfiguration.fromClasspath();
		// With game.world set to false the run needs no -world option, and the factory gets a null
		// world, which its record reports as true.
		config.set("game.world", "false");
		config.set("game.factory", WorldlessFactory.class.getName());
		final File out = new File(home, "worldless.replay");
		new SelranixCli(new Launcher(config), config).run("run", new String[] { "-headless", "-out", out.getPath() });
		// A single record is expected because the factory's game reports isOver true from the
		// start.
		assertEquals("[{\"world\":true}]\n", Files.readString(out.toPath()));
	}

	@Test
	void blockedMovesBadOrdersAndFailingAIsMoveNothing() {
		final World world = world(3, 3, "unit1 0 0", "wall 1 0", "unit2 0 1", "gem 2 2");
		// Orders for the unit at 0,0: E into the wall, S onto the other team's unit, N off the
		// grid, an unknown letter, and a number instead of a string.
		final Object[] orders = { "E", "S", "N", "X", 7 };
		final List<JSONObject> turns = play(world, orders.length + 3, ai(state -> {
			final int turn = state.getInt("turn");
			// After those turns the AI sends a key that is not a coordinate plus an order for the
			// enemy unit at 0,1, and then returns null for the remaining turns.
			return turn < orders.length ? new JSONObject().put("0,0", orders[turn])
					: turn == orders.length ? new JSONObject().put("x,0", "S").put("0,1", "E") : null;
		}), ai(state -> {
			throw new IllegalStateException("broken AI");
		}));
		// The second AI throws on every turn, yet the world after orders.length + 3 turns must
		// still equal the first record.
		assertEquals(turns.get(0).get("world").toString(), turns.get(turns.size() - 1).get("world").toString());
		// With 5 orders the last record is turn 8, so the game ran to its turn limit because no
		// gem was taken.
		assertEquals(orders.length + 3, turns.get(turns.size() - 1).getInt("turn"));
	}

	@Test
	void aUnitTakesGemsAndTheGameEndsWhenNoneIsLeft() {
		final World world = world(4, 1, "unit1 0 0", "gem 1 0", "gem 3 0");
		// Each turn orders tile x,0 east, where x is the turn number, so the unit walks 0 to 1 to
		// 2 to 3. It takes both gems, and four records are expected before the game ends.
		final List<JSONObject> turns = play(world, 100, ai(state -> new JSONObject().put(
				state.getInt("turn") + ",0", "E")), null);
		assertEquals(4, turns.size());
		assertEquals("[[2],[0]]", turns.get(3).getJSONArray("scores").toString());
		assertEquals(1, world.getTile(3, 0).get().size());
		assertEquals("unit", world.getTile(3, 0).get().get(0).getType());
	}

	@Test
	void scoresCompareAndSumValueByValue() {
		// Missing values count as 0, and values compare from the first one on. So (2,1) beats (2),
		// (1,9) loses to (2), and plus adds by position: [1,2] + [2,2,5] = [3,4,5]. percentOf
		// gives 1/4 = 0.25, and 0 against NONE.
		assertTrue(new Score(2, 1).compareTo(new Score(2)) > 0);
		assertTrue(new Score(1, 9).compareTo(new Score(2)) < 0);
		assertTrue(new Score(3).isEqual(new Score(3, 0)));
		assertEquals("[3, 4, 5]", java.util.Arrays.toString(new Score(1, 2).plus(new Score(2, 2, 5)).getValues()));
		assertEquals(0.25, new Score(1).percentOf(new Score(4)));
		assertEquals(0, new Score(1).percentOf(Score.NONE));
	}

	/**
	 * A game that needs no world and is over at once.
	 */
	public static class WorldlessFactory implements GameFactory {
		@Override
		public Game create(World world, Competitor... competitors) {
			return new Game() {
				@Override
				protected JSONObject getTurnRecord() {
					return new JSONObject().put("world", world == null);
				}

				@Override
				protected boolean isOver() {
					return true;
				}

				@Override
				protected void playTurn() {
				}
			};
		}
	}

	/**
	 * Objects as "type x y"; a unit's type ends in its team index.
	 */
	private static World world(int width, int height, String... objects) {
		final World world = new World(width, height);
		for (String object : objects) {
			final String[] parts = object.split(" ");
			final boolean unit = parts[0].startsWith("unit");
			world.getTile(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).get().add(new GameObject(
					unit ? "unit" : parts[0], unit ? new Team(parts[0].charAt(4) - '0', "") : null));
		}
		return world;
	}

	private static AI ai(Function<JSONObject, JSONObject> turn) {
		return new AI() {
			@Override
			public String getName() {
				return "";
			}

			@Override
			public JSONObject turn(JSONObject state) {
				return turn.apply(state);
			}
		};
	}

	/**
	 * Runs the game from start and expects it to have finished, with game over as the last event,
	 * by the time start returns.
	 */
	private static List<JSONObject> play(World world, int turns, AI first, AI second) {
		final List<JSONObject> records = new ArrayList<>();
		final GemGame game = new GemGame(world, turns, new Competitor(1, "A", first), new Competitor(2, "B", second));
		game.addGameListener(new GameListener() {
			@Override
			public void onTurn(JSONObject turn) {
				// The record is copied through toString, so each stored record is independent of
				// the object passed in.
				records.add(new JSONObject(turn.toString()));
			}

			@Override
			public void onGameOver() {
				records.add(null);
			}
		});
		game.start();
		assertEquals(null, records.remove(records.size() - 1));
		return records;
	}
}
