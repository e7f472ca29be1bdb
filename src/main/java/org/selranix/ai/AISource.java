package org.selranix.ai;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.selranix.api.ai.AI;
import org.selranix.competitor.Competitor;

/**
 * Where an AI was found; creates competitors that play it, in this JVM or in an AIHost.
 */
public abstract class AISource {
	private int teamIndex;
	private String name;

	public void setTeamIndex(int teamIndex) {
		this.teamIndex = teamIndex;
	}

	/**
	 * The AI's own name.
	 */
	public String getName() {
		if (name == null) {
			name = createAI().getName();
		}
		return name;
	}

	protected abstract AI createAI();

	protected abstract String getAIClassName();

	/**
	 * The class path an AIHost needs for this AI.
	 */
	protected String getClasspath() {
		return System.getProperty("java.class.path");
	}

	/**
	 * Whether a -team value names this source.
	 */
	abstract boolean isNamed(String value);

	public Competitor getTeam() {
		return new Competitor(teamIndex, getName(), createAI());
	}

	/**
	 * Runs the AI in a child JVM; what it prints goes to a log file beside the replay file.
	 */
	public Competitor spawnTeam(String replayFilePath) {
		final File log = new File(replayFilePath + ".team" + teamIndex + ".log");
		log.getAbsoluteFile().getParentFile().mkdirs();
		final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		try {
			final Process process = new ProcessBuilder(java, "-cp", getClasspath(), AIHost.class.getName(),
					getAIClassName()).redirectError(log).start();
			return new Competitor(teamIndex, getName(), new HostedAI(getName(), process));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public abstract String toString();

	/**
	 * Sends each state to an AIHost process as one line and reads its orders as one line.
	 */
	private static class HostedAI implements AI {
		private final String name;
		private final Writer toHost;
		private final BufferedReader fromHost;

		HostedAI(String name, Process process) {
			this.name = name;
			this.toHost = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
			this.fromHost = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public synchronized JSONObject turn(JSONObject state) {
			try {
				toHost.write(state + "\n");
				toHost.flush();
				final String line = fromHost.readLine();
				if (line == null) {
					throw new IllegalStateException("The AI host of " + name + " has ended.");
				}
				return new JSONObject(line);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
