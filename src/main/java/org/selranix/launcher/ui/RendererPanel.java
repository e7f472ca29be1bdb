/*
 * Plays a game's recorded frames back in a double-buffered panel, with mouse-driven pan and zoom.
 * A loop submitted to the shared executor repaints under the panel's monitor, moves the renderer
 * on one frame and sleeps out the rest of the frame budget. togglePlay, stop and the loop itself
 * share the volatile play flag. When the frames run out and the game is over, the loop hands off
 * to a second task. That task animates a results box of score bars and ranks. While paused, Swing
 * repaints do the drawing instead.
 */
package org.selranix.launcher.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.game.GameConfiguration;
import org.selranix.game.score.Score;
import org.selranix.launcher.Renderer;

@SuppressWarnings("serial")
public class RendererPanel extends BufferedPanel implements ActionListener {
	/**
	 * Number of steps over which the result bars grow to full height; the steps start 30 frames
	 * into the game-over animation.
	 */
	private static final int GAME_OVER_ANIMATION_FRAMES = GameConfiguration.getInstance().getGameOverAnimationFrames();
	private static final Logger LOGGER = Logger.getLogger(RendererPanel.class);
	
	private AffineMouseAdapter affine;
	private GameplayPanel gameplayer;
	private int fps = GameConfiguration.getInstance().getFramesPerSecond();
	/**
	 * Read by the playback task on every pass and written from the UI thread and the tasks, hence
	 * volatile.
	 */
	private volatile boolean play = false;

	private ExecutorService executor;
	private Future<?> rendererTask;
	
	private int frameCount;
	private long fpsMeasureStart;
	
	/**
	 * Set only once fitToScreen has run with a known world size, so paintToBuffer keeps calling
	 * init until the renderer reports one.
	 */
	private boolean initialized;

	public RendererPanel(GameplayPanel gameplayer, ExecutorService executor) {
		this.gameplayer = gameplayer;
		this.executor = executor;
		affine = new AffineMouseAdapter();
		addMouseListener(affine);
		addMouseMotionListener(affine);
		addMouseWheelListener(affine);
		affine.addListener(this);
		setIgnoreRepaint(true);
	}

	public void reset() {
		affine.reset();
	}

	@Override
	public void paintToBuffer(Graphics2D offscreenBufferGraphics) {
		if (!initialized) {
			init();
		}
		
		if (buffering == null) {
			return;
		}

		gameplayer.refresh();
		calculateFps();

		// The background is drawn before the view transform, so it fills the panel whatever the
		// pan and zoom.
		gameplayer.getRenderer().drawBackground(offscreenBufferGraphics, getSize());

		AffineTransform originalTransform = offscreenBufferGraphics.getTransform();
		try {
			affine.apply(offscreenBufferGraphics);
			gameplayer.getRenderer().draw(offscreenBufferGraphics, getSize());
		} finally {
			offscreenBufferGraphics.setTransform(originalTransform);
		}
	}

	public void calculateFps() {
		frameCount ++;
		// After fps + 1 frames, logs fps divided by the elapsed seconds; e.g. fps 30 and 1.5 s
		// elapsed logs 20.00.
		if (frameCount > fps) {
			long timeToRenderFrames = System.nanoTime() - fpsMeasureStart;
			LOGGER.debug(String.format("FPS: %.2f", ((1000000000.0 / timeToRenderFrames) * fps)));
			frameCount = 0;
			fpsMeasureStart = System.nanoTime();
		}
	}

	public void setFPS(int fps) {
		LOGGER.debug("FPS set to " + fps);
		this.fps = fps;
	}

	public int getFPS() {
		return fps;
	}

	@Override
	protected boolean shouldRepaint() {
		// Swing repaints are skipped while the playback loop or the game-over animation does the
		// drawing.
		return !play && !gameplayer.getRenderer().isGameOver();
	}

	public void togglePlay() {
		play = !play;
		if (play) {
			// Stops any previous task; cancelled, it leaves play as it is and ends at its next check.
			if (rendererTask != null && !rendererTask.isDone()) {
				rendererTask.cancel(true);
				while (!rendererTask.isDone()) {
					// waiting for the renderer to stop
					Thread.yield();
				}
				// Reasserts play in case the old task cleared it on the way out.
				play = true;
			}

			fpsMeasureStart = System.nanoTime();
			frameCount = 0;
			startRendering();
		}
	}

	public void startRendering() {
		if (gameplayer.getRenderer().isGameOver()) {
			// the game had ended
			// we should move into the beginning of the play back
			gameplayer.getRenderer().setCurrentFrame(0);
		}
		rendererTask = executor.submit(() -> {
			try {
			Renderer renderer = gameplayer.getRenderer();
			while (!Thread.currentThread().isInterrupted() && play) {
				if (!play) {
					try {
						Thread.sleep(500L);
						continue;
					} catch (Exception ex) {
						break;
					}
				}

				// Recomputed on each pass so setFPS takes effect at once; e.g. fps 25 gives
				// 40,000,000 ns.
				long frameBudgetNanos = (long) (((1000.0 / fps) * 1000000));
				long renderTimeNanos = 0;
				long start = System.nanoTime();

				// Locks the panel, as the game-over task does, so that their drawing does not
				// interleave.
				synchronized (this) {
					doRepaint();
				}

				renderTimeNanos = System.nanoTime() - start;

				// If no frames remain and the game is not over, the same frame is redrawn on each
				// pass until more arrive.
				if (renderer.getCurrentFrame() < renderer.availableFrames()) {
					renderer.setCurrentFrame(renderer.getCurrentFrame() + 1);
					gameplayer.refresh();
				} else if (renderer.isGameOver()) {
					gameplayer.togglePlay();
					showGameOver();
					break;
				}

				try {
					// Sleeps out the rest of the budget as millis plus nanos; e.g. a 40 ms budget
					// after 12.5 ms of rendering sleeps 27 ms and 500,000 ns.
					if (renderTimeNanos < frameBudgetNanos) {
						long cushion = frameBudgetNanos - renderTimeNanos;
						long sleepMillis = cushion > 0 ? cushion / 1000000 : 0;
						int sleepNanos = (int) (cushion > 0 ? cushion % 1000000 : 0);
						Thread.sleep(sleepMillis, sleepNanos);
					}
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			// An interrupted task leaves play alone, because togglePlay or stop has already set
			// it.
			if (!Thread.currentThread().isInterrupted()) {
				play = false;
			}
			} catch (Exception e) {
				e.printStackTrace();
				// Pauses, as game over does, so that play is not left on with nothing rendering.
				if (play) {
					gameplayer.togglePlay();
				}
			}
		});
	}

	private void showGameOver() {
		executor.submit(() -> {
			int gameOverFrame = 0;
			// Repeats about every 16 ms until the renderer stops reporting game over or the task
			// is interrupted; other errors are logged and the loop goes on.
			while (gameplayer.getRenderer().isGameOver() && !Thread.interrupted()) {
				Graphics2D bufferGraphics = null;
				Graphics2D offscreenBufferGraphics = null;
				try {
					synchronized (this) {
						bufferGraphics = getBuffer();
						offscreenBufferGraphics = offscreenBufferImage.createGraphics();
						paintToBuffer(offscreenBufferGraphics);
						renderGameOver(offscreenBufferGraphics, gameOverFrame);
						bufferGraphics.drawImage(offscreenBufferImage, 0, 0, null);
						buffering.show();
					}

					Thread.sleep(16);
					gameOverFrame++;
				} catch (InterruptedException e) {
					LOGGER.warn("Break out of game over");
					break;
				} catch (Exception e) {
					LOGGER.error("Error showing game over animation.", e);
				} finally {
					if (bufferGraphics != null) {
						bufferGraphics.dispose();
					}
					if (offscreenBufferGraphics != null) {
						offscreenBufferGraphics.dispose();
					}
				}
			}
		});
	}

	private void renderGameOver(Graphics2D g, int frame) {
		int startX = (int) (getWidth() * 0.1);
		int startY = (int) (getHeight() * 0.1);
		int width = (int) (getWidth() * 0.8);
		int height =(int) (getHeight() * 0.8);

		// For the first 30 frames the box slides down from above; e.g. with height 600, frame 0
		// starts it 600 px higher.
		if (frame < 30) {
			startY -= (30 - frame) * (getHeight() / 30);
		}

		g.setColor(Color.BLACK);
		g.fillRect(startX, startY, width, height);
		g.setColor(Color.WHITE);
		g.drawRect(startX, startY, width, height);

		startX += (int) (width * 0.1);
		startY += (int) (height * 0.1);
		width = (int) (width * 0.8);
		height = (int) (height * 0.8);

		if (frame >= 30) {
			frame -= 30;

			if (frame > 180) {
				frame = 180;
			}

			List<Team> oriTeams = gameplayer.getRenderer().getTeams();
			List<Team> teams = new ArrayList<>(oriTeams);
			Collections.sort(teams, new Comparator<Team>() {
				@Override
				public int compare(Team first, Team second) {
					return getScore(second).compareTo(getScore(first));
				}
			});

			// Dense ranking over the sorted copy: ties share a rank and the next distinct score
			// takes the following one, e.g. 10, 10, 7 rank 1, 1, 2.
			HashMap<Team, Integer> rank = new HashMap<>();
			Score highestScore = null;
			rank.put(teams.get(0), 1);
			int r = 1;
			for (int i = 1; i < teams.size(); i ++) {
				if (!getScore(teams.get(i - 1)).isEqual(getScore(teams.get(i)))) {
					r ++;
				}
				rank.put(teams.get(i), r);
			}

			// Builds the component-wise maximum of all teams' scores across the longest value
			// array.
			for (Team team : teams) {
				Score currentScore = getScore(team);
				if (highestScore == null) {
					highestScore = currentScore;
				} else {
					int size = Math.max(currentScore.getValues().length, highestScore.getValues().length);
					int[] newValues = new int[size];
					for (int index = 0; index < size; index ++) {
						int currentValue = currentScore.getValue(index);
						int highestValue = highestScore.getValue(index);

						if (currentValue > highestValue) {
							newValues[index] = currentValue;
						} else {
							newValues[index] = highestValue;
						}
					}
					highestScore = new Score(newValues);
				}
			}

			double percent = frame / (GAME_OVER_ANIMATION_FRAMES * 1.0);
			// Bars grow linearly; e.g. 100 animation frames at step 50 with a top score of 40 caps
			// bars at 20.
			int highestVisibleScore = (int) (percent * highestScore.getValue(0));

			int xOffset = 0;
			// Bars follow the teams' original order, so colours match ScoreboardPanel rather than
			// ranking order.
			for (int i = 0; i < oriTeams.size(); i ++) {
				Team t = oriTeams.get(i);
				// One first-component point takes height / (max + 1) px; e.g. height 400 and max 9
				// give 40 px.
				double onePointHeight = (height * 1.0) / (highestScore.getValue(0) + 1);
				int score = Math.min(highestVisibleScore, getScore(t).getValue(0));
				int scoreHeight = (int) (score * onePointHeight);

				// Once a bar stops at its own first value, each later component adds a finer
				// slice, dividing the point height by that component's max + 1; e.g. 40 px over
				// max 4 gives 8 px, so scores 3 and 2 reach 136 px.
				if (score != highestVisibleScore) {
					for (int count = 1; count < highestScore.getValues().length; count ++) {
						onePointHeight = onePointHeight / (highestScore.getValue(count) + 1);
						int newScore = getScore(t).getValue(count);
						scoreHeight += (int) (newScore * onePointHeight);
					}
				}

				int barWidth = width / teams.size();
				int yOffset = height - scoreHeight;
				g.setColor(GameConfiguration.getInstance().getTeamColor(i));
				g.fillRect(startX + xOffset, startY + yOffset, barWidth, scoreHeight);

				// The rank prefix appears only once the bar reaches its final first value; the
				// 30-point font drops to 18 if the label is wider than the bar.
				String scoreString = (score == getScore(t).getValue(0)) ? (getRank(rank.get(t)) + ": " + score) : score + "";
				g.setFont(new Font("Arial", Font.PLAIN, 30));
				int scoreWidth = g.getFontMetrics().stringWidth(scoreString);
				if (scoreWidth > barWidth) {
					g.setFont(new Font("Arial", Font.PLAIN, 18));
					scoreWidth = g.getFontMetrics().stringWidth(scoreString);
				}

				g.drawString(scoreString, startX + xOffset + ((barWidth - scoreWidth) / 2), startY + yOffset - 5);

				String name = (t.getName().length() < 20) ? t.getName() : t.getName().substring(0, 20);
				g.setFont(new Font("Arial", Font.PLAIN, 20));
				int nameWidth = g.getFontMetrics().stringWidth(name);
				g.drawString(name, startX + xOffset + ((barWidth - nameWidth) / 2), startY + height + 25);

				xOffset += barWidth;
			}
		}
	}

	private static String getRank(Integer rank) {
		switch (rank) {
		    case 1: return "1st";
		    case 2: return "2nd";
		    case 3: return "3rd";
		    default: return rank + "th";
		}
	}

	protected Score getScore(Team team) {
		return gameplayer.getRenderer().getScoreboard().getScore(team);
	}

	public void stop() {
		// Clears play before cancelling, so a task that survives the interrupt still leaves its
		// loop at the next check.
		play = false;
		if (rendererTask != null) {
			rendererTask.cancel(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		repaint();
	}

	@Override
	public void init() {
		super.init();
		fitToScreen();
	}

	private void fitToScreen() {
		if (gameplayer.getRenderer().getSize() != null && !initialized) {
			Dimension worldSize = gameplayer.getRenderer().getSize();
			Dimension windowSize = getBounds().getSize();
			// Only scales down, by the smaller ratio to keep the aspect; e.g. a 2000x1000 world in
			// a 1000x800 window scales by 0.5.
			if (worldSize.getWidth() > windowSize.getWidth() || worldSize.getHeight() > windowSize.getHeight()) {
				double scaleX = windowSize.getWidth() / worldSize.getWidth();
				double scaleY = windowSize.getHeight() / worldSize.getHeight();

				double scale = Math.min(scaleX, scaleY);
				
				affine.setToScale(scale, scale);
			} 
			initialized = true;
		}
	}
	
	public void resetBuffer() {
		this.initialized = false;
		offscreenBufferImage = null;
		init();
	}
}
