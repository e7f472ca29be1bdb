package org.selranix.competitor;

import org.selranix.api.ai.AI;
import org.selranix.api.team.Team;

/**
 * A team played by an AI; a null AI gives no orders.
 */
public class Competitor extends Team {
	private final AI ai;

	public Competitor(int index, String name, AI ai) {
		super(index, name);
		this.ai = ai;
	}

	public AI getAI() {
		return ai;
	}
}
