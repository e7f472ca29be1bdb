package org.selranix.game;

import org.selranix.api.attribute.World;
import org.selranix.competitor.Competitor;

/**
 * Creates the game that game.factory names.
 */
public interface GameFactory {
	Game create(World world, Competitor... competitors);
}
