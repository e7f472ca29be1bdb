/*
 * Runs the command line program through Selranix.run with a temporary home folder and checks its
 * exit codes and printed text. It covers the help listing, bad options, unknown commands, the game
 * log, the info screen with and without SELRANIX_ANIMATION, and the opening lines of the trailer.
 */
package org.selranix.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.Selranix;
import org.selranix.Selranix.Run;

class SelranixCliTest {
	@TempDir
	Path home;

	@Test
	void helpListsEveryCommandWithItsOptions() throws Exception {
		final Run run = Selranix.run(home.toFile(), "help");
		assertEquals(0, run.exit());
		// Each command's usage line is expected as "selranix <command> " with a trailing space.
		for (String command : new String[] { "help", "info", "log", "run", "teams", "trailer", "ui", "worlds" }) {
			assertTrue(run.out().contains("selranix " + command + " "), command);
		}
		assertTrue(run.out().contains("-headless"));
	}

	@Test
	void badOptionsPrintTheCommandsHelpAndExitWith1() throws Exception {
		final Run run = Selranix.run(home.toFile(), "run", "-bogus");
		assertEquals(1, run.exit());
		assertTrue(run.out().startsWith("The command line options were not valid: Unrecognized option: -bogus"));
		assertTrue(run.out().contains("selranix run "));
		// Only the failing command's help follows the error, so the teams usage must not appear.
		assertTrue(!run.out().contains("selranix teams "));
	}

	@Test
	void anUnknownCommandFallsBackToHelp() throws Exception {
		final Run run = Selranix.run(home.toFile(), "play");
		assertEquals(0, run.exit());
		assertTrue(run.out().startsWith("The command \"play\" is unknown."));
		assertTrue(run.out().contains("selranix worlds "));
	}

	@Test
	void logPrintsThePastGames() throws Exception {
		final Run run = Selranix.run(home.toFile(), "log");
		assertEquals(0, run.exit());
		// The log is a right-aligned fixed-width table: the year in 5 columns, then 15, 35 and 25
		// characters for the next fields.
		assertTrue(run.out().contains(String.format("%5s%15s%35s%25s", 2017, "10.0", "Castles", "April 8, 2017")));
		assertTrue(run.out().contains("Elements"));
	}

	@Test
	void infoNamesTheLatestGameUnlessAnimated() throws Exception {
		assertTrue(Selranix.run(home.toFile(), "info").out().contains("Name:  Elements"));
		final ProcessBuilder animated = Selranix.program(home.toFile(), "info");
		// The variable is set with an empty value. With it present, the info screen hides the name
		// as ??? and shows a registration date.
		animated.environment().put("SELRANIX_ANIMATION", "");
		final Run run = Selranix.run(animated);
		assertEquals(0, run.exit());
		assertTrue(run.out().contains("Name:  ???"));
		assertTrue(run.out().contains("Register By:  March 27, 2018"));
	}

	@Test
	void trailerStartsWithTheFakeDownload() throws Exception {
		final Process trailer = Selranix.program(home.toFile(), "trailer").start();
		final StringBuilder out = new StringBuilder();
		try (BufferedReader lines = new BufferedReader(
				new InputStreamReader(trailer.getInputStream(), StandardCharsets.UTF_8))) {
			// Reads until the download line, which is not kept, or until the stream ends. destroy
			// in finally ends the process even if reading throws.
			for (String line = lines.readLine(); line != null && !line.equals("Downloading selranix.zip");
					line = lines.readLine()) {
				out.append(line).append('\n');
			}
		} finally {
			trailer.destroy();
		}
		assertTrue(out.toString().endsWith("hacker@selranix ~: ./hacking selranix\n"), out.toString());
	}
}
