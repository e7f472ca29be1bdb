/*
 * Drives the Swing launcher on a real display. It starts the first game with the Seeker team from
 * the selector and plays it to the end, and runs a windowed game from the command line. It also
 * checks that a configured renderer keeps producing frames and that a world given before the
 * window opens is drawn. Each frame and the launcher's executor are closed after every test.
 */
package org.selranix.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.selranix.ai.AISource;
import org.selranix.ai.SeekerAI;
import org.selranix.cli.SelranixCli;
import org.selranix.game.GameConfiguration;
import org.selranix.launcher.Launcher;
import org.selranix.launcher.Renderer;
import org.selranix.launcher.example.Screensaver;

/**
 * The launcher window: a game started from the selector and played to its end, and the view's fit.
 */
class GameplayPanelTest {
	private Launcher launcher;
	private SelraNixFrame frame;

	@BeforeEach
	void needsDisplay() {
		// assumeFalse marks the test as skipped, not failed, when there is no display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		launcher = new Launcher(GameConfiguration.fromClasspath());
	}

	@Test
	void startsTheChosenGameAndPlaysItToTheEnd() throws Exception {
		frame = SelraNixFrame.create("test", launcher);
		SwingUtilities.invokeAndWait(() -> {
			find(frame, JList.class).setSelectedIndex(0);
			final JComboBox<?> team1 = find(frame, JComboBox.class);
			for (int i = 0; i < team1.getItemCount(); i++) {
				// Null items are skipped before the cast; if no Seeker entry exists, the selection
				// stays as it was.
				if (team1.getItemAt(i) != null && "Seeker".equals(((AISource) team1.getItemAt(i)).getName())) {
					team1.setSelectedIndex(i);
				}
			}
			// All component changes run on the event thread, and invokeAndWait returns only after
			// the Start click has been handled.
			button(frame, "Start").doClick();
		});
		final GameplayPanel gameplay = find(frame, GameplayPanel.class);
		final Renderer renderer = gameplay.getRenderer();
		SwingUtilities.invokeAndWait(() -> assertTrue(gameplay.isShowing()));
		awaitGameOver(renderer);
		assertTrue(renderer.availableFrames() > 0);
		assertTrue(renderer.getScoreboard().getScore(renderer.getTeams().get(0)).getValue(0) > 0);
		// The pause lets the slider catch up, after which it must sit on the last available frame.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> assertEquals(renderer.availableFrames(),
				find(gameplay, BufferedSlider.class).getValue()));
	}

	@Test
	void runWithoutHeadlessPlaysTheGameInAWindowOfItsOwn() throws Exception {
		new SelranixCli(launcher, launcher.getGameProperties()).run("run",
				new String[] { "-world", "arena", "-team", SeekerAI.class.getName() });
		// The last displayable SelraNixFrame is taken, because Frame.getFrames can still list
		// frames that were opened earlier and disposed.
		frame = (SelraNixFrame) Arrays.stream(Frame.getFrames())
				.filter(window -> window instanceof SelraNixFrame && window.isDisplayable()).reduce((a, b) -> b).get();
		// A game run from the command line opens its frame without the selector panel.
		assertNull(find(frame, SelectorPanel.class));
		final Renderer renderer = find(frame, GameplayPanel.class).getRenderer();
		awaitGameOver(renderer);
		assertTrue(frame.isShowing());
		assertTrue(renderer.getScoreboard().getScore(renderer.getTeams().get(0)).getValue(0) > 0);
	}

	@Test
	void theConfiguredRendererIsCreatedAndRuns() throws Exception {
		launcher.getGameProperties().set("game.renderer", Screensaver.class.getName());
		final Renderer renderer = assertInstanceOf(Screensaver.class, launcher.createRenderer());
		final int frames = renderer.availableFrames();
		Thread.sleep(200);
		// The frame count must grow within 200 ms on its own, with no game started.
		assertTrue(renderer.availableFrames() > frames);
	}

	@Test
	void fitsAWorldKnownBeforeTheWindowShows() throws Exception {
		final GemRenderer renderer = new GemRenderer();
		// The turn record reaches the renderer before createGameOnly builds the window, so the
		// view must fit a world it already knows.
		renderer.getGameListener().onTurn(new JSONObject("{\"turn\":0,\"turns\":1,\"teams\":[\"A\"],\"scores\":[[0]],"
				+ "\"world\":{\"width\":2,\"height\":1,\"objects\":[{\"type\":\"wall\",\"x\":0,\"y\":0}]}}"));
		frame = SelraNixFrame.createGameOnly("test", launcher, renderer);
		// The colour drawBackground paints on a 1x1 image is the colour the panel must move away
		// from. Up to 50 tries, 100 ms apart, read the screen 50 pixels in from the panel's
		// corner.
		final BufferedImage background = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		renderer.drawBackground(background.createGraphics(), new Dimension(1, 1));
		final Robot robot = new Robot();
		int pixel = background.getRGB(0, 0);
		for (int i = 0; i < 50 && pixel == background.getRGB(0, 0); i++) {
			Thread.sleep(100);
			final Point corner = find(frame, RendererPanel.class).getLocationOnScreen();
			pixel = robot.getPixelColor(corner.x + 50, corner.y + 50).getRGB();
		}
		assertNotEquals(background.getRGB(0, 0), pixel);
	}

	@AfterEach
	void close() {
		if (frame != null) {
			frame.dispose();
		}
		if (launcher != null) {
			// shutdownNow stops any game still running on the launcher's executor.
			launcher.getExecutor().shutdownNow();
		}
	}

	/**
	 * Polls every 100 ms for up to 300 tries, about 30 seconds, and then fails if the game is
	 * still not over.
	 */
	private static void awaitGameOver(Renderer renderer) throws InterruptedException {
		for (int i = 0; i < 300 && !renderer.isGameOver(); i++) {
			Thread.sleep(100);
		}
		assertTrue(renderer.isGameOver());
	}

	private static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, button -> text.equals(button.getText()));
	}

	private static <T> T find(Container root, Class<T> type) {
		return find(root, type, component -> true);
	}

	/**
	 * Searches depth-first and returns the first match in component order, or null. A matching
	 * container is returned before its own children are searched.
	 */
	private static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				final T found = find((Container) component, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
