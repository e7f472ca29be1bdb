/*
 * Tests how AIs are found: the teams command listing jar and classpath AIs, team values resolved
 * to sources, and a spawned AI host played against an in-process one. Child runs go through
 * Selranix with a temporary home, whose ais folder holds the jars each test writes.
 */
package org.selranix.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.Selranix;
import org.selranix.Selranix.Run;
import org.selranix.api.attribute.World;
import org.selranix.game.GameConfiguration;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.launcher.Launcher;
import org.selranix.world.WorldSource;

class AISourceTest {
	@TempDir
	File home;

	@Test
	void teamsListsJarsAndClasspathAIsSortedByName() throws Exception {
		final File wanderer = Selranix.jar(new File(home, "ais/wanderer.jar"), WandererAI.class);
		final File idle = Selranix.jar(new File(home, "ais/idle.jar"), IdleAI.class);
		final Run run = Selranix.run(home, "teams", "-json");
		assertEquals(0, run.exit());
		final JSONArray teams = new JSONArray(run.out());
		// Two jars plus the classpath SeekerAI, in name order Idle, Seeker, Wanderer.
		assertEquals(3, teams.length());
		assertEquals("Idle", teams.getJSONObject(0).get("name"));
		assertEquals(idle.getAbsolutePath(), teams.getJSONObject(0).get("path"));
		assertEquals("classpath:org.selranix.ai.SeekerAI", teams.getJSONObject(1).get("path"));
		assertEquals(wanderer.getAbsolutePath(), teams.getJSONObject(2).get("path"));
	}

	@Test
	void teamValuesNameJarsAndClassesInOrder() throws Exception {
		Selranix.jar(new File(home, "ais/idle.jar"), IdleAI.class);
		final File elsewhere = Selranix.jar(new File(home, "elsewhere/w.jar"), WandererAI.class);
		final AISourceRepository repository = new MultiLocationAISourceRepository(new ClasspathAISourceRepository(),
				new JarFolderAISourceRepository(new File(home, "ais")));
		// Each value resolves its own way (a jar path, a jar name in the ais folder, a class name,
		// then IdleAI's class name again), so one AI can appear twice and the order is kept.
		final List<String> names = repository.loadAIs(new String[] { elsewhere.getPath(), "idle.jar",
				"org.selranix.ai.SeekerAI", IdleAI.class.getName() }).stream().map(AISource::getName)
				.collect(Collectors.toList());
		assertEquals(List.of("Wanderer", "Idle", "Seeker", "Idle"), names);
		// A null array yields an empty list, not an error.
		assertTrue(repository.loadAIs(null).isEmpty());

		final Run run = Selranix.run(home, "run", "-headless", "-world",
				Selranix.world(new File(home, "w.json")).getPath(), "-team", "nobody.jar");
		// An unknown AI ends the run with exit code 2 and the message as the last line of output.
		assertEquals(2, run.exit());
		assertTrue(run.out().endsWith("\nThe AI nobody.jar does not exist.\n"), run.out());
	}

	@Test
	void aSpawnedHostPlaysLikeTheAIInProcess() throws Exception {
		final File wanderer = Selranix.jar(new File(home, "ais/wanderer.jar"), WandererAI.class);
		final JSONObject inProcess = lastTurn(false, wanderer);
		final JSONObject spawned = lastTurn(true, wanderer);
		// Comparing the whole last turn as JSON text checks that spawning the host changes nothing
		// in the game.
		assertEquals(inProcess.toString(), spawned.toString());
		// Team 1, SeekerAI, must end with 2 as its first score value; the test world holds two
		// gems.
		assertEquals(2, inProcess.getJSONArray("scores").getJSONArray(0).getInt(0));
		// The spawned host for the second team logs beside the replay, in a file named after it.
		final String log = Files.readString(new File(home, "true.replay.team2.log").toPath());
		assertTrue(log.contains("Wanderer plays turn 0"), log);
	}

	private JSONObject lastTurn(boolean spawn, File jar) throws Exception {
		final GameConfiguration configuration = GameConfiguration.fromClasspath();
		// This setting is the only difference between the two runs, whose output goes to
		// true.replay or false.replay in home.
		configuration.set("game.ai.spawn", String.valueOf(spawn));
		final Launcher launcher = new Launcher(configuration);
		launcher.setOutputPath(new File(home, spawn + ".replay").getPath());
		final WorldSource world = new WorldSource(Selranix.world(new File(home, "w.json")).toURI().toURL(),
				new UniverseParser<>(World.class, configuration.getUniverseContext()));
		// Team order is fixed: the classpath SeekerAI is first, the jar's AI second.
		launcher.runHeadless(world, List.of(new ClasspathAISource(SeekerAI.class.getName()), new JarFileAISource(0, jar)));
		// The replay file is a JSON array of turns, and the last element is the final turn.
		final JSONArray turns = new JSONArray(Files.readString(new File(home, spawn + ".replay").toPath()));
		return turns.getJSONObject(turns.length() - 1);
	}
}
