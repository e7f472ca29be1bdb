/*
 * Contract between a running game and its display: the renderer takes game events through the
 * listener from getGameListener, keeps frames, and draws the frame chosen by setCurrentFrame. NONE
 * is the fallback used when no renderer is configured.
 */
package org.selranix.launcher;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

import org.selranix.api.team.Team;
import org.selranix.game.score.Scoreboard;
import org.selranix.listener.GameListener;

public interface Renderer {
	/**
	 * Has no frames, draws nothing and always reports the game as over; its scoreboard is null, so
	 * callers must handle that.
	 */
	public static Renderer NONE = new Renderer() {
		@Override
		public void setCurrentFrame(int frame) {
		}

		@Override
		public int getCurrentFrame() {
			return 0;
		}

		@Override
		public int availableFrames() {
			return 0;
		}

		@Override
		public int totalFrames() {
			return 0;
		}

		@Override
		public GameListener getGameListener() {
			return GameListener.NONE;
		}

		@Override
		public void draw(Graphics2D g, Dimension dimension) {
		}

		@Override
		public Dimension getSize() {
			return new Dimension(0, 0);
		}

		@Override
		public void drawBackground(Graphics2D g, Dimension dimension) {
		}

		@Override
		public List<Team> getTeams() {
			return Collections.emptyList();
		}

		@Override
		public Scoreboard getScoreboard() {
			return null;
		}

		@Override
		public boolean isGameOver() {
			return true;
		}

		@Override
		public void addGameListener(GameListener gameListener) {
		}
	};

	/**
	 * availableFrames counts frames already received and totalFrames the expected length; an
	 * implementation may ignore frames that are not yet available.
	 */
	public void setCurrentFrame(int frame);
	public int getCurrentFrame();
	public int availableFrames();
	public int totalFrames();
	public GameListener getGameListener();

	/**
	 * Draws the content of the already set game state to a graphics context.
	 *
	 * @param g the graphics to draw on
	 * @param canvasSize the size of the canvas.
	 */
	public void draw(Graphics2D g, final Dimension canvasSize);

	/**
	 * The thumbnail code calls this before draw with the same graphics and size.
	 */
	public void drawBackground(final Graphics2D g, final Dimension dim);
	public Dimension getSize();
	public List<Team> getTeams();
	public Scoreboard getScoreboard();
	public boolean isGameOver();
	public void addGameListener(GameListener gameListener);
}
