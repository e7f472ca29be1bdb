package org.selranix.game;

import org.selranix.api.attribute.World;
import org.selranix.competitor.Competitor;

/**
 * Creates a GemGame with the turn limit game.turns.
 */
public class GemGameFactory implements GameFactory {

	@Override
	public Game create(World world, Competitor... competitors) {
		return new GemGame(world, GameConfiguration.getInstance().getTurns(), competitors);
	}
}
