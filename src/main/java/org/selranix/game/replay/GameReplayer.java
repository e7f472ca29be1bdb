/*
 * Replays a saved game: run reads the whole file as one JSON array, sends its records to the
 * listener in order, then calls onGameOver. As a Runnable it can be handed to a thread.
 */
package org.selranix.game.replay;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.selranix.api.logger.Logger;
import org.selranix.listener.GameListener;

/**
 * Sends the turn records of a replay file to a listener, then the game's end.
 */
public class GameReplayer implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(GameReplayer.class);

	private final GameListener listener;
	private final File replayFile;

	public GameReplayer(GameListener listener, File replayFile) {
		this.listener = listener;
		this.replayFile = replayFile;
	}

	@Override
	public void run() {
		try (Reader reader = new FileReader(replayFile)) {
			// The whole file is parsed before any record is sent, so a malformed file sends
			// nothing.
			final JSONArray turns = new JSONArray(new JSONTokener(reader));
			for (int i = 0; i < turns.length(); i++) {
				listener.onTurn(turns.getJSONObject(i));
			}
			listener.onGameOver();
		} catch (IOException | RuntimeException e) {
			// Any read, parse or listener failure is logged and ends the replay without
			// onGameOver.
			LOGGER.error("Could not replay " + replayFile, e);
		}
	}
}
