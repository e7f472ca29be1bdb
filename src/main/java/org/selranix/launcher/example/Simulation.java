/*
 * Produces a 5000-point path of a point moving one unit per step on each axis and reversing at the
 * set bounds, appending each point to a history other threads read. Each step sleeps 20 to 40 ms,
 * so frames appear gradually.
 */
package org.selranix.launcher.example;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Simulation implements Runnable {

	/**
	 * Synchronized because the renderer reads while run appends.
	 */
	private List<Point2D.Double> history = Collections.synchronizedList(new ArrayList<>(500));
	private Point2D.Double last = new Point2D.Double(0, 0);

	private int dirX;
	private int dirY;

	public Simulation() {
		this.history.add(last);
		this.dirX = 1;
		this.dirY = 1;
	}

	@Override
	public void run() {
		// Steps 1 to 4999 plus the initial point give 5000 points, matching total().
		for (int t = 1; t < 5000; t++) {
			last = new Point2D.Double(last.getX() + dirX, last.getY() + dirY);
			// Reversal happens after a move, so x reaches 170; the square's 5-unit half-width then
			// touches the 175 border.
			if (last.getX() > 169) {
				dirX = -1;
			}
			if (last.getX() < -169) {
				dirX = +1;
			}
			if (last.getY() > 94) {
				dirY = -1;
			}
			if (last.getY() < -94) {
				dirY = +1;
			}
			history.add(last);
			try {
				Thread.sleep((int) (20 * Math.random() + 20));
			} catch (InterruptedException e) {
			}
		}
	}

	public Point2D.Double frame(int frame) {
		return history.get(frame);
	}

	public int available() {
		// One less than the number of recorded points.
		return history.size() - 1;
	}

	public int total() {
		return 5000;
	}
}
