/*
 * Parses a small Tiled map held in memory and checks that tile-layer gids and object-layer pixel
 * positions land on the expected world tiles and types.
 */
package org.selranix.converter.tiled;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;
import org.selranix.game.stream.parser.UniverseContext;

class TiledParserTest {

	@Test
	void readsTileAndObjectLayers() throws Exception {
		final String map = "{\"width\":3,\"height\":2,\"tilewidth\":32,\"tileheight\":16,"
				+ "\"tilesets\":[{\"firstgid\":5,\"tiles\":[{\"id\":0,\"type\":\"wall\"},{\"id\":2,\"class\":\"gem\"}]}],"
				+ "\"layers\":[{\"type\":\"tilelayer\",\"data\":[5,0,7,2147483653,0,0]},"
				+ "{\"type\":\"objectgroup\",\"objects\":[{\"class\":\"unit\",\"x\":70,\"y\":20,"
				+ "\"properties\":[{\"name\":\"team\",\"type\":\"int\",\"value\":2}]}]}]}";
		final World world = new TiledParser(new UniverseContext("wall", "gem", "unit"))
				.parse(new ByteArrayInputStream(map.getBytes(StandardCharsets.UTF_8)));

		assertEquals(3, world.getWidth());
		assertEquals("wall", world.getTile(0, 0).get().get(0).getType());
		assertTrue(world.getTile(1, 0).get().isEmpty());
		assertEquals("gem", world.getTile(2, 0).get().get(0).getType());
		assertEquals("wall", world.getTile(0, 1).get().get(0).getType());
		final GameObject unit = world.getTile(2, 1).get().get(0);
		assertEquals("unit", unit.getType());
		assertEquals(2, unit.getTeam().getIndex());
	}
}
