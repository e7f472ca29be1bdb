package org.selranix.api.attribute;

import org.selranix.api.team.Team;

/**
 * An object on a tile: its type name and its team, or none.
 */
public class GameObject {
	private final String type;
	private Team team;

	public GameObject(String type, Team team) {
		this.type = type;
		this.team = team;
	}

	public String getType() {
		return type;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}
}
