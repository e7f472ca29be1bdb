package org.selranix.game;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.selranix.listener.GameListener;

/**
 * A turn-based game that sends a turn record to its listeners after each turn.
 */
public abstract class Game {
	private final List<GameListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean stopped;

	public void addGameListener(GameListener listener) {
		listeners.add(listener);
	}

	/**
	 * Sends the turn 0 record, plays turns until the game is over or stopped, then ends.
	 */
	public void start() {
		sendTurn();
		while (!stopped && !isOver()) {
			playTurn();
			sendTurn();
		}
		listeners.forEach(GameListener::onGameOver);
	}

	private void sendTurn() {
		final JSONObject record = getTurnRecord();
		listeners.forEach(listener -> listener.onTurn(record));
	}

	public void stop() {
		stopped = true;
	}

	protected abstract JSONObject getTurnRecord();

	protected abstract boolean isOver();

	protected abstract void playTurn();

	/**
	 * A listener writing the replay, a JSON array of turn records; a folder gets save.replay inside.
	 */
	public GameListener createGameSerializer(String path) throws IOException {
		File file = new File(path);
		if (file.isDirectory()) {
			file = new File(file, "save.replay");
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		final Writer writer = new FileWriter(file);
		writer.write("[");
		return new GameListener() {
			private boolean first = true;

			@Override
			public void onTurn(JSONObject turn) {
				try {
					writer.write((first ? "" : ",\n") + turn);
					first = false;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			@Override
			public void onGameOver() {
				try {
					writer.write("]\n");
					writer.close();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}
}
