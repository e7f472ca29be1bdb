package org.selranix.api.team;

/**
 * A team of a game; indexes start at 1.
 */
public class Team {
	private final int index;
	private final String name;

	public Team(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
