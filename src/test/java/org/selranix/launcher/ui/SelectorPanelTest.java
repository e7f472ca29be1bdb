package org.selranix.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.selranix.ai.AISource;
import org.selranix.game.GameConfiguration;
import org.selranix.launcher.Launcher;
import org.selranix.launcher.Renderer;

/**
 * Starts a game from the selector and watches it played to its end.
 */
class SelectorPanelTest {

	@Test
	void startsTheChosenGameAndPlaysItToTheEnd() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		final Launcher launcher = new Launcher(GameConfiguration.fromClasspath());
		final SelraNixFrame frame = SelraNixFrame.create("test", launcher);
		try {
			SwingUtilities.invokeAndWait(() -> {
				find(frame, JList.class).setSelectedIndex(0);
				final JComboBox<?> team1 = find(frame, JComboBox.class);
				for (int i = 0; i < team1.getItemCount(); i++) {
					if (team1.getItemAt(i) != null && "Seeker".equals(((AISource) team1.getItemAt(i)).getName())) {
						team1.setSelectedIndex(i);
					}
				}
				button(frame, "Start").doClick();
			});
			final GameplayPanel gameplay = find(frame, GameplayPanel.class);
			final Renderer renderer = gameplay.getRenderer();
			SwingUtilities.invokeAndWait(() -> assertTrue(gameplay.isShowing()));
			for (int i = 0; i < 300 && !renderer.isGameOver(); i++) {
				Thread.sleep(100);
			}
			assertTrue(renderer.isGameOver());
			assertTrue(renderer.availableFrames() > 0);
			assertTrue(renderer.getScoreboard().getScore(renderer.getTeams().get(0)).getValue(0) > 0);
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> assertEquals(renderer.availableFrames(),
					find(gameplay, BufferedSlider.class).getValue()));
		} finally {
			frame.dispose();
			launcher.getExecutor().shutdownNow();
		}
	}

	private static AbstractButton button(Container root, String text) {
		for (Component component : root.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				final AbstractButton found = button((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> T find(Container root, Class<T> type) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				final T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
