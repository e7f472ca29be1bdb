package org.selranix.ai;

import org.json.JSONObject;
import org.selranix.api.ai.AI;

/**
 * A test AI that gives no orders.
 */
public class IdleAI implements AI {

	@Override
	public String getName() {
		return "Idle";
	}

	@Override
	public JSONObject turn(JSONObject state) {
		return new JSONObject();
	}
}
