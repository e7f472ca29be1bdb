package org.selranix.launcher.ui;

import java.awt.BorderLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.selranix.launcher.Launcher;
import org.selranix.launcher.Renderer;

/**
 * The gameplay card: the game's view, its scoreboard, a slider over the frames and play/pause.
 */
@SuppressWarnings("serial")
public class GameplayPanel extends JPanel {

	private volatile Renderer renderer;
	private RendererPanel rendererPanel;
	private ScoreboardPanel scoreboardPanel;
	private final BufferedSlider slider = new BufferedSlider();
	private final JButton playButton = new JButton("Play");

	private volatile boolean playing;
	// Set by setRenderer: play starts once the view is showing.
	private volatile boolean autoPlay;
	private final AtomicBoolean refreshPending = new AtomicBoolean();
	// True while refresh moves the slider, so that the move is not taken as the viewer's.
	private boolean refreshing;

	private GameplayPanel(Renderer renderer) {
		super(new BorderLayout());
		this.renderer = renderer;
	}

	public static GameplayPanel create(SelraNixFrame frame, Launcher launcher, Renderer renderer) {
		final GameplayPanel panel = new GameplayPanel(renderer);
		panel.rendererPanel = new RendererPanel(panel, launcher.getExecutor());
		panel.scoreboardPanel = new ScoreboardPanel(panel);

		panel.slider.addChangeListener(e -> panel.sliderMoved());
		panel.playButton.addActionListener(e -> panel.togglePlay());
		final JButton back = new JButton("Back");
		back.addActionListener(e -> frame.flip());
		final JButton fullscreen = new JButton("Full screen");
		fullscreen.addActionListener(e -> frame.toggleFullscreen());

		final JPanel controls = new JPanel(new BorderLayout());
		final JPanel left = new JPanel();
		left.add(back);
		left.add(panel.playButton);
		controls.add(left, BorderLayout.WEST);
		controls.add(panel.slider, BorderLayout.CENTER);
		controls.add(fullscreen, BorderLayout.EAST);

		panel.add(panel.scoreboardPanel, BorderLayout.NORTH);
		panel.add(panel.rendererPanel, BorderLayout.CENTER);
		panel.add(controls, BorderLayout.SOUTH);

		new Timer(1000 / Math.max(1, launcher.getGameProperties().getFramesPerSecond()), e -> panel.tick()).start();
		return panel;
	}

	/**
	 * Starts the play set up by setRenderer, and while paused keeps the view current.
	 */
	private void tick() {
		if (!rendererPanel.isShowing() || rendererPanel.getWidth() <= 0) {
			return;
		}
		if (autoPlay) {
			autoPlay = false;
			if (!playing) {
				togglePlay();
			}
		} else if (!playing) {
			rendererPanel.repaint();
		}
	}

	private void sliderMoved() {
		if (refreshing) {
			return;
		}
		if (slider.getValue() > slider.getAvailable()) {
			slider.setValue(slider.getAvailable());
		} else {
			renderer.setCurrentFrame(slider.getValue());
		}
	}

	/**
	 * Shows the renderer's game from its start and plays it once the view is showing.
	 */
	public void setRenderer(Renderer renderer) {
		rendererPanel.stop();
		playing = false;
		this.renderer = renderer;
		synchronized (rendererPanel) {
			rendererPanel.reset();
			// A panel not laid out yet fits the world on its first paint; fitting it now would
			// scale the world to nothing. The new buffer is built at once, so that a painter
			// still running never finds it missing.
			if (rendererPanel.isDisplayable() && rendererPanel.getWidth() > 0) {
				rendererPanel.resetBuffer();
				rendererPanel.repaint();
			}
		}
		autoPlay = true;
		refresh();
	}

	public Renderer getRenderer() {
		return renderer;
	}

	/**
	 * Lets the slider, the button and the scoreboard follow the renderer; safe from any thread.
	 */
	public void refresh() {
		if (refreshPending.compareAndSet(false, true)) {
			SwingUtilities.invokeLater(this::update);
		}
	}

	private void update() {
		refreshPending.set(false);
		final Renderer renderer = this.renderer;
		refreshing = true;
		try {
			slider.setMaximum(Math.max(renderer.totalFrames(), renderer.availableFrames()));
			slider.setAvailable(renderer.availableFrames());
			slider.setValue(renderer.getCurrentFrame());
		} finally {
			refreshing = false;
		}
		playButton.setText(playing ? "Pause" : "Play");
		if (scoreboardPanel.isShowing() && scoreboardPanel.getWidth() > 0) {
			scoreboardPanel.repaint();
		}
	}

	public void togglePlay() {
		playing = !playing;
		rendererPanel.togglePlay();
		refresh();
	}
}
