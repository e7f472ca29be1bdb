/*
 * Collects turn records from its game listener into a frame list and draws whichever frame the
 * viewer has chosen. gameListener appends each turn and then passes each turn and the game's end
 * on to the listeners added through addGameListener. The drawing, size, team and score getters all
 * read the shown frame's JSON, falling back to the world from setWorld only until the first turn
 * arrives. Frames and listeners sit in copy-on-write lists and the shown index in a volatile
 * field, so one thread can append while another reads.
 */
package org.selranix.launcher.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selranix.api.attribute.World;
import org.selranix.api.team.Team;
import org.selranix.game.GameConfiguration;
import org.selranix.game.score.Score;
import org.selranix.game.score.Scoreboard;
import org.selranix.listener.GameListener;

/**
 * Draws the gem game from the turn records it hears, kept as frames; a tile is 100 x 100 units.
 */
public class GemRenderer implements WorldRenderer {
	private static final int TILE = 100;
	private static final Color BACKGROUND = new Color(0x1e, 0x1e, 0x24);
	private static final Color FLOOR = new Color(0x3a, 0x3a, 0x44);
	private static final Color GRID = new Color(0x44, 0x44, 0x50);
	private static final Color WALL = new Color(0x8d, 0x8d, 0x99);
	private static final Color GEM = new Color(0x4d, 0xe8, 0xe0);

	/**
	 * Frame n is the n-th turn heard, and frames are never removed, so an index that was valid
	 * once stays valid.
	 */
	private final List<JSONObject> frames = new CopyOnWriteArrayList<>();
	private final List<GameListener> listeners = new CopyOnWriteArrayList<>();
	private volatile JSONObject world;
	private volatile int currentFrame;
	private volatile boolean gameOver;

	private final GameListener gameListener = new GameListener() {
		@Override
		public void onTurn(JSONObject turn) {
			// The turn is stored before listeners hear it, so a listener that asks for
			// availableFrames already sees it counted.
			frames.add(turn);
			listeners.forEach(listener -> listener.onTurn(turn));
		}

		@Override
		public void onGameOver() {
			gameOver = true;
			listeners.forEach(GameListener::onGameOver);
		}
	};

	@Override
	public void setWorld(World world) {
		this.world = world.toJSON();
	}

	/**
	 * Only frames already heard can be shown.
	 */
	@Override
	public void setCurrentFrame(int frame) {
		// The bound is inclusive because availableFrames is the last index; with no frames heard
		// only 0 is accepted, and getFrame then returns null instead of indexing.
		if (frame >= 0 && frame <= availableFrames()) {
			currentFrame = frame;
		}
	}

	@Override
	public int getCurrentFrame() {
		return currentFrame;
	}

	@Override
	public int availableFrames() {
		// Last frame index: 5 turns heard gives 4, while none and one both give 0, so code that
		// must tell them apart checks isEmpty as getFrame does.
		return Math.max(0, frames.size() - 1);
	}

	/**
	 * The game's turn limit, or once it has ended, its last frame.
	 */
	@Override
	public int totalFrames() {
		if (gameOver || frames.isEmpty()) {
			return availableFrames();
		}
		// Before the end, the last heard turn's "turns" value, or 0 when it has none, sizes the
		// total so the slider can reach past the frames heard so far.
		return frames.get(frames.size() - 1).optInt("turns");
	}

	@Override
	public GameListener getGameListener() {
		return gameListener;
	}

	@Override
	public void addGameListener(GameListener gameListener) {
		listeners.add(gameListener);
	}

	private JSONObject getFrame() {
		return frames.isEmpty() ? null : frames.get(currentFrame);
	}

	/**
	 * The shown frame's world, else the world set alone, else null.
	 */
	private JSONObject getWorld() {
		final JSONObject frame = getFrame();
		// Once any frame exists, a frame without a "world" entry yields null rather than the set
		// world, so draw paints nothing and getSize returns null.
		return frame == null ? world : frame.optJSONObject("world");
	}

	@Override
	public void drawBackground(Graphics2D g, Dimension dim) {
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
	}

	@Override
	public void draw(Graphics2D g, Dimension canvasSize) {
		final JSONObject shown = getWorld();
		if (shown == null) {
			return;
		}
		final int width = shown.optInt("width");
		final int height = shown.optInt("height");
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(FLOOR);
		// Drawing is in units, 100 per tile, so a 6 x 4 world covers 600 x 400; canvasSize is not
		// read here.
		g.fillRect(0, 0, width * TILE, height * TILE);
		g.setColor(GRID);
		g.setStroke(new BasicStroke(4));
		// The <= draws width + 1 lines so both outer edges appear: 7 vertical lines for a width of
		// 6.
		for (int x = 0; x <= width; x++) {
			g.drawLine(x * TILE, 0, x * TILE, height * TILE);
		}
		for (int y = 0; y <= height; y++) {
			g.drawLine(0, y * TILE, width * TILE, y * TILE);
		}

		final JSONArray objects = shown.optJSONArray("objects");
		for (int i = 0; objects != null && i < objects.length(); i++) {
			final JSONObject object = objects.getJSONObject(i);
			final int x = object.getInt("x") * TILE;
			final int y = object.getInt("y") * TILE;
			switch (object.getString("type")) {
			case "wall":
				g.setColor(WALL);
				g.fillRect(x, y, TILE, TILE);
				g.setColor(WALL.darker());
				g.drawRect(x + 2, y + 2, TILE - 4, TILE - 4);
				break;
			case "gem":
				// Diamond inside the tile with its points at (50,18), (78,50), (50,82) and (22,50)
				// from the tile's corner.
				final Polygon gem = new Polygon(new int[] { x + 50, x + 78, x + 50, x + 22 },
						new int[] { y + 18, y + 50, y + 82, y + 50 }, 4);
				g.setColor(GEM);
				g.fillPolygon(gem);
				g.setColor(GEM.darker());
				g.drawPolygon(gem);
				break;
			case "unit":
				final int team = object.optInt("team");
				// Records number teams from 1 but colors are looked up from 0, so team 1 takes
				// color 0; team 0 or a missing team draws gray.
				final Color color = team >= 1 ? GameConfiguration.getInstance().getTeamColor(team - 1) : Color.GRAY;
				g.setColor(color);
				g.fillOval(x + 15, y + 15, 70, 70);
				g.setColor(color.darker().darker());
				g.drawOval(x + 15, y + 15, 70, 70);
				break;
			// Any other type is skipped without drawing.
			default:
				break;
			}
		}
	}

	/**
	 * The shown world in units, or null while no world is known.
	 */
	@Override
	public Dimension getSize() {
		final JSONObject shown = getWorld();
		return shown == null ? null : new Dimension(shown.optInt("width") * TILE, shown.optInt("height") * TILE);
	}

	@Override
	public List<Team> getTeams() {
		final List<Team> teams = new ArrayList<>();
		final JSONObject frame = getFrame();
		final JSONArray names = frame == null ? null : frame.optJSONArray("teams");
		for (int i = 0; names != null && i < names.length(); i++) {
			// Indexes start at 1 like the unit records: names ["A","B"] give Team(1,"A") and
			// Team(2,"B").
			teams.add(new Team(i + 1, names.getString(i)));
		}
		return teams;
	}

	@Override
	public Scoreboard getScoreboard() {
		final Scoreboard scoreboard = new Scoreboard();
		final JSONObject frame = getFrame();
		final JSONArray scores = frame == null ? null : frame.optJSONArray("scores");
		for (int i = 0; scores != null && i < scores.length(); i++) {
			final JSONArray values = scores.getJSONArray(i);
			final int[] score = new int[values.length()];
			for (int v = 0; v < score.length; v++) {
				score[v] = values.getInt(v);
			}
			// The Team only carries the index, since Scoreboard keys by index alone; score list i
			// becomes team i + 1.
			scoreboard.setScore(new Team(i + 1, null), new Score(score));
		}
		return scoreboard;
	}

	/**
	 * Over once the game has ended and its last frame is shown.
	 */
	@Override
	public boolean isGameOver() {
		// gameOver alone would report the end while the viewer scrubs an earlier frame; the
		// isEmpty check keeps an ended game with no turns from counting as over.
		return gameOver && !frames.isEmpty() && currentFrame == availableFrames();
	}
}
