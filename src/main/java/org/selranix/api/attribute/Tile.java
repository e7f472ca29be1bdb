package org.selranix.api.attribute;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * One tile of a world and the objects on it.
 */
public class Tile {
	private final Point position;
	private final List<GameObject> objects = new ArrayList<>();

	public Tile(int x, int y) {
		this.position = new Point(x, y);
	}

	public List<GameObject> get() {
		return objects;
	}

	public Point getPosition() {
		return position;
	}
}
