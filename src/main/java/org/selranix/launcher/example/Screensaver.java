/*
 * Demonstration renderer that needs no game: it draws a cyan square bouncing inside a red
 * rectangle, with positions produced by a Simulation on its own thread. Frames become available as
 * the simulation records them, and setCurrentFrame accepts only frames already recorded, so a UI
 * can move through the history while it grows. The frame counts and the position drawn all come
 * from that one shared simulation.
 */
package org.selranix.launcher.example;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.selranix.api.team.Team;
import org.selranix.game.score.Scoreboard;
import org.selranix.launcher.Renderer;
import org.selranix.listener.GameListener;

public class Screensaver implements Renderer {

	private Simulation simulation;
	/**
	 * Held as a double but always read back as an int frame index.
	 */
	private double current = 0;

	public Screensaver() {
		this.simulation = new Simulation();

		// Each instance starts its own background thread that feeds frames to the simulation; the
		// thread ends with the simulation.
		final ExecutorService threadPool = Executors.newSingleThreadExecutor();
		threadPool.execute(simulation);
		// shutdown lets the queued simulation finish and then ends the thread.
		threadPool.shutdown();
	}

	@Override
	public int availableFrames() {
		return simulation.available();
	}

	@Override
	public int totalFrames() {
		return simulation.total();
	}

	@Override
	public void setCurrentFrame(int frame) {
		// With available() at 10, frame 9 is accepted and frame 10 is ignored, keeping the index
		// within the history.
		if (frame < simulation.available()) {
			current = frame;
		}
	}

	@Override
	public int getCurrentFrame() {
		return (int) current;
	}

	@Override
	public void draw(Graphics2D g, Dimension dimension) {
		drawBackground(g, dimension);
		drawBorder(g);
		drawObject(g);
	}

	@Override
	public void drawBackground(Graphics2D g, Dimension dimension) {
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, (int) dimension.getWidth(), (int) dimension.getHeight());
	}

	private void drawBorder(Graphics2D g) {
		g.setColor(Color.RED.darker());
		// Outer rectangle is 350 by 200 around the origin; the darker one lies one unit inside it.
		g.drawRect(-174, -99, 348, 198);

		g.setColor(Color.RED);
		g.drawRect(-175, -100, 350, 200);
	}

	private void drawObject(Graphics2D g) {
		Point2D.Double point = simulation.frame((int) current);
		g.setColor(Color.CYAN);
		// The 10 by 10 square is centred on the simulated point.
		g.fillRect((int) (point.x - 5), (int) (point.y - 5), 10, 10);
		g.setColor(Color.CYAN.darker().darker());
		g.drawRect((int) (point.x - 5), (int) (point.y - 5), 10, 10);
	}

	@Override
	public GameListener getGameListener() {
		return GameListener.NONE;
	}

	@Override
	public Dimension getSize() {
		return new Dimension(500, 700);
	}

	@Override
	public List<Team> getTeams() {
		return Collections.emptyList();
	}

	@Override
	public Scoreboard getScoreboard() {
		// A fresh empty scoreboard on each call.
		return new Scoreboard();
	}

	@Override
	public boolean isGameOver() {
		// Never reports game over, so the display keeps running.
		return false;
	}

	@Override
	public void addGameListener(GameListener listener) {
	}

}
