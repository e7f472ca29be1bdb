/*
 * Draws a 30-pixel scoreboard strip for the current game. The top row has equal-width name plates
 * in each team's colour. Below it is a 10-pixel row of bars laid end to end, each as wide as that
 * team's share of the summed score. It draws nothing when the renderer, scoreboard or team list is
 * missing.
 */
package org.selranix.launcher.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.selranix.api.team.Team;
import org.selranix.game.GameConfiguration;
import org.selranix.game.score.Score;
import org.selranix.game.score.Scoreboard;
import org.selranix.launcher.Renderer;

@SuppressWarnings("serial")
public class ScoreboardPanel extends BufferedPanel {

	private GameplayPanel gameplayPanel;

	public ScoreboardPanel(GameplayPanel gameplayPanel) {
		this.gameplayPanel = gameplayPanel;
		setMinimumSize(new Dimension(800, 30));
		setPreferredSize(new Dimension(800, 30));
		setIgnoreRepaint(true);
	}
	@Override
	protected void paintToBuffer(Graphics2D g) {
		double barStart = 0;
		double barWidth = getWidth();

		Renderer renderer = gameplayPanel.getRenderer();
		if (renderer == null || renderer.getScoreboard() == null) {
			return;
		}
		Scoreboard scoreboard = gameplayPanel.getRenderer().getScoreboard();
		Score totalScore = Score.NONE;
		if (renderer.getTeams() == null) {
			return;
		}
		List<Team> teams = renderer.getTeams();
		// The total is summed first, because each bar's width is a share of it.
		for (Team t : teams) {
			Score teamScore = scoreboard.getScore(t);
			totalScore = totalScore.plus(teamScore);
		}

		g.setStroke(new BasicStroke(2));

		double nameOffset=barStart;
		double offset=barStart;
		for (int i = 0; i < teams.size() ; i++) {
			Team t = teams.get(i);
			String teamName = t.getName();
			Color teamColor = GameConfiguration.getInstance().getTeamColor(i);
			// name plate
			double width = barWidth / teams.size();
			g.setColor(teamColor);
			g.setFont(new Font("arial", Font.PLAIN, 16));
			g.fill(new Rectangle2D.Double(nameOffset, 0, width, 20));
			g.setColor(Color.WHITE);
			g.drawString(teamName, (int) (nameOffset + 10), 16);
			nameOffset += width;

			// score plate
			Score teamScore = scoreboard.getScore(t);
			width = teamScore.percentOf(totalScore) * barWidth;
			g.setColor(teamColor);
			g.fill(new Rectangle2D.Double(offset, 20, width, 10));
			offset += width;

		}
	}

}
