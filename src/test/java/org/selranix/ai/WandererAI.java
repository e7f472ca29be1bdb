package org.selranix.ai;

import org.json.JSONObject;
import org.selranix.api.ai.AI;

/**
 * A test AI that orders a unit on tile 1,1 north and prints each turn it plays.
 */
public class WandererAI implements AI {

	@Override
	public String getName() {
		return "Wanderer";
	}

	@Override
	public JSONObject turn(JSONObject state) {
		System.out.println("Wanderer plays turn " + state.getInt("turn"));
		return new JSONObject().put("1,1", "N");
	}
}
