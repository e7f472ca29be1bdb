package org.selranix.api.ai;

import org.json.JSONObject;

/**
 * What an AI implements. AI classes are found through META-INF/services/org.selranix.api.ai.AI.
 */
public interface AI {
	/**
	 * @return the team name of this AI
	 */
	String getName();

	/**
	 * @param state the turn record with "team" set to this AI's team index
	 * @return the orders for one turn, e.g. {"1,1": "N"}
	 */
	JSONObject turn(JSONObject state);
}
