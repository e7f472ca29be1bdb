package org.selranix.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		assertTrue(!run.out().contains("selranix teams "));
	}

	@Test
	void anUnknownCommandFallsBackToHelp() throws Exception {
		final Run run = Selranix.run(home.toFile(), "play");
		assertEquals(0, run.exit());
		assertTrue(run.out().startsWith("The command \"play\" is unknown."));
		assertTrue(run.out().contains("selranix worlds "));
	}
}
