package org.selranix.listener;

import org.json.JSONObject;

/**
 * Hears each turn record of a game and its end.
 */
public interface GameListener {
	GameListener NONE = new GameListener() {
		@Override
		public void onTurn(JSONObject turn) {
		}

		@Override
		public void onGameOver() {
		}
	};

	void onTurn(JSONObject turn);

	void onGameOver();
}
