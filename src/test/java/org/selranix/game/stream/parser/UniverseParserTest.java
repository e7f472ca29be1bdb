/*
 * Loads a small world through WorldSource.load from a file in a temporary folder, and checks three
 * things: object types that the UniverseContext does not list are left out; team indexes that fall
 * within the teams set get those teams; and a file that no longer parses fails with an
 * IllegalStateException.
 */
package org.selranix.game.stream.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.api.attribute.World;
import org.selranix.api.team.Team;
import org.selranix.world.WorldSource;

class UniverseParserTest {
	@TempDir
	Path dir;

	@Test
	void leavesOutUnknownTypesAndAssignsTeams() throws Exception {
		final Path file = Files.writeString(dir.resolve("small.json"), "{\"width\":3,\"height\":2,\"objects\":["
				+ "{\"type\":\"wall\",\"x\":0,\"y\":0},{\"type\":\"lava\",\"x\":1,\"y\":0},"
				+ "{\"type\":\"unit\",\"x\":1,\"y\":1,\"team\":1},{\"type\":\"unit\",\"x\":2,\"y\":1,\"team\":2}]}");
		final WorldSource source = new WorldSource(file.toUri().toURL(),
				new UniverseParser<>(World.class, new UniverseContext("wall", "unit")));
		final Team alice = new Team(1, "Alice");
		// With one team set, the index 1 unit gets alice. Index 2 is past teams.size(), so that
		// unit keeps the parser's placeholder named "Team 2".
		source.setTeams(List.of(alice));
		final World world = source.load();

		assertEquals("wall", world.getTile(0, 0).get().get(0).getType());
		assertTrue(world.getTile(1, 0).get().isEmpty());
		assertSame(alice, world.getTile(1, 1).get().get(0).getTeam());
		assertEquals("Team 2", world.getTile(2, 1).get().get(0).getTeam().getName());

		// The truncated JSON makes parsing throw a JSONException, which load wraps. The message
		// holds this path because toString gives file.getPath() for a file URL.
		Files.writeString(file, "{\"width\":");
		final Exception e = assertThrows(IllegalStateException.class, source::load);
		assertTrue(e.getMessage().contains(file.toString()));
	}
}
