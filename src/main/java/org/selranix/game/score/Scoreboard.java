/*
 * Keys scores by team index, so Team objects with equal indexes share one entry; a team never set
 * reads as Score.NONE.
 */
package org.selranix.game.score;

import java.util.HashMap;
import java.util.Map;

import org.selranix.api.team.Team;

/**
 * The scores of the teams, by team index.
 */
public class Scoreboard {
	private final Map<Integer, Score> scores = new HashMap<>();

	public Score getScore(Team team) {
		return scores.getOrDefault(team.getIndex(), Score.NONE);
	}

	public void setScore(Team team, Score score) {
		scores.put(team.getIndex(), score);
	}
}
