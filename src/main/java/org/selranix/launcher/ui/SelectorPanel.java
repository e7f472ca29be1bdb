/*
 * Builds the start screen from the launcher's world and AI sources, preselecting the world and the
 * per-slot AIs named in the frame's settings. Thumbnails are scaled once while the panel is built
 * and then looked up by the list's cell renderer. Each team slot is a combo box whose first entry
 * is null, meaning an empty slot. Start passes the selection to the frame and then flips it to its
 * other card, while the two replay buttons flip only when the frame reports that loading
 * succeeded.
 */
package org.selranix.launcher.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.selranix.ai.AISource;
import org.selranix.launcher.Launcher;
import org.selranix.world.WorldSource;

/**
 * The selector card: a world and one AI per team slot, and the buttons that start or load a game.
 */
@SuppressWarnings("serial")
public class SelectorPanel extends JPanel {
	private static final int THUMBNAIL_HEIGHT = 120;

	private final SelraNixFrame frame;
	private final JList<WorldSource> worlds;
	private final List<JComboBox<AISource>> aiChoices = new ArrayList<>();

	private SelectorPanel(SelraNixFrame frame, Launcher launcher) {
		super(new BorderLayout(10, 10));
		this.frame = frame;
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		worlds = new JList<>(launcher.getWorldSources().toArray(new WorldSource[0]));
		final Map<WorldSource, ImageIcon> thumbnails = new HashMap<>();
		// Thumbnails are scaled to 120 px high here, once, with width -1 keeping each aspect
		// ratio, so painting a cell does no image work; a world without a thumbnail gets no icon.
		for (int i = 0; i < worlds.getModel().getSize(); i++) {
			final BufferedImage thumbnail = worlds.getModel().getElementAt(i).getThumbnail();
			if (thumbnail != null) {
				thumbnails.put(worlds.getModel().getElementAt(i),
						new ImageIcon(thumbnail.getScaledInstance(-1, THUMBNAIL_HEIGHT, Image.SCALE_SMOOTH)));
			}
		}
		worlds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		worlds.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focused) {
				// The super call applies the selection colors; text and icon are then replaced so
				// the world's name shows rather than its toString.
				super.getListCellRendererComponent(list, value, index, selected, focused);
				final WorldSource world = (WorldSource) value;
				setText(world.getName());
				setIcon(thumbnails.get(world));
				setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				return this;
			}
		});
		// The loop does not stop at a match, so if several worlds share the saved name the last
		// one is selected; with no match nothing is selected and Start reports a missing world.
		for (int i = 0; i < worlds.getModel().getSize(); i++) {
			if (worlds.getModel().getElementAt(i).getName().equals(frame.getSettings().getWorld())) {
				worlds.setSelectedIndex(i);
			}
		}
		final JScrollPane worldScroller = new JScrollPane(worlds);
		worldScroller.setBorder(BorderFactory.createTitledBorder("World"));
		add(worldScroller, BorderLayout.CENTER);

		// One slot per team the game allows, stacked in a single column.
		final int slots = launcher.getGameProperties().getMaxNumberOfTeams();
		final JPanel teams = new JPanel(new GridLayout(slots, 1, 5, 5));
		teams.setBorder(BorderFactory.createTitledBorder("Teams"));
		final List<AISource> ais = new ArrayList<>(launcher.getAISources());
		// A null first entry makes every slot start empty and lets the viewer clear it again; the
		// renderer shows it as "-".
		ais.add(0, null);
		for (int i = 0; i < slots; i++) {
			final JComboBox<AISource> choice = new JComboBox<>(ais.toArray(new AISource[0]));
			choice.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean selected, boolean focused) {
					return super.getListCellRendererComponent(list, value == null ? "-" : ((AISource) value).getName(),
							index, selected, focused);
				}
			});
			for (final AISource ai : ais) {
				// Slot i takes the saved AI of slot i by name; if several sources share that name
				// the last one wins.
				if (ai != null && ai.getName() != null && ai.getName().equals(frame.getSettings().getAI(i))) {
					choice.setSelectedItem(ai);
				}
			}
			// At least 200 px wide, so an empty slot or a short name does not narrow the column.
			choice.setPreferredSize(new Dimension(Math.max(200, choice.getPreferredSize().width),
					choice.getPreferredSize().height));
			aiChoices.add(choice);
			final JPanel slot = new JPanel(new BorderLayout(5, 0));
			slot.add(new JLabel("Team " + (i + 1)), BorderLayout.WEST);
			slot.add(choice, BorderLayout.CENTER);
			teams.add(slot);
		}
		final JPanel teamsHolder = new JPanel(new BorderLayout());
		// Held at NORTH so the slots keep their preferred heights instead of stretching to the
		// panel's height.
		teamsHolder.add(teams, BorderLayout.NORTH);
		add(teamsHolder, BorderLayout.EAST);

		final JPanel buttons = new JPanel();
		buttons.add(button("Start", () -> {
			try {
				start();
			} catch (MissingWorldException e) {
				JOptionPane.showMessageDialog(this, "Please choose a world.", "Missing World",
						JOptionPane.WARNING_MESSAGE);
			}
		}));
		buttons.add(button("Load replay", () -> {
			if (frame.loadReplay()) {
				frame.flip();
			}
		}));
		buttons.add(button("Replay from server", () -> {
			final String id = JOptionPane.showInputDialog(this, "Please enter the replay id");
			// A cancelled dialog (null) or blank input never reaches the server call, and the id
			// is trimmed first.
			if (id != null && !id.trim().isEmpty() && frame.loadReplayFromServer(id.trim())) {
				frame.flip();
			}
		}));
		buttons.add(button("Submit AI", frame::submitAI));
		add(buttons, BorderLayout.SOUTH);
	}

	public static SelectorPanel create(SelraNixFrame frame, Launcher launcher) {
		return new SelectorPanel(frame, launcher);
	}

	private static JButton button(String text, Runnable action) {
		final JButton button = new JButton(text);
		button.addActionListener(e -> action.run());
		return button;
	}

	/**
	 * Starts the chosen world with the chosen AIs in slot order, empty slots left out.
	 */
	private void start() {
		final WorldSource world = worlds.getSelectedValue();
		// Thrown rather than returned so the Start handler shows its dialog and the card does not
		// flip.
		if (world == null) {
			throw new MissingWorldException();
		}
		final List<AISource> ais = new ArrayList<>();
		for (final JComboBox<AISource> choice : aiChoices) {
			// Empty slots are skipped, so later AIs move up: AI1, empty, AI2 gives the list [AI1,
			// AI2].
			if (choice.getSelectedItem() != null) {
				ais.add((AISource) choice.getSelectedItem());
			}
		}
		frame.startGame(world, ais);
		// The card flips only after startGame returns without throwing.
		frame.flip();
	}
}
