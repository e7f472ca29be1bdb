/*
 * Points a frame's mission control URL at an HttpServer started in the test on a free loopback
 * port, then checks the frame's side of two exchanges. One is a replay downloaded as a zip from
 * /replays/ID/. The other is an AI jar uploaded as multipart to /ai with a team id typed into a
 * dialog. The upload runs on its own thread while the test finds the open dialogs by polling the
 * windows and answers them on the event thread.
 */
package org.selranix.launcher.ui;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.selranix.Selranix;
import org.selranix.ai.IdleAI;
import org.selranix.game.GameConfiguration;
import org.selranix.launcher.Launcher;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Replay download and AI upload through the frame, with mission control played by a server in the test.
 */
class SelraNixFrameMissionControlTest {
	private HttpServer server;
	private SelraNixFrame frame;

	@Test
	void loadsReplayFromServerAndKeepsNoneCutOff() throws Exception {
		final String turns = "[{\"turn\":0,\"turns\":1,\"teams\":[\"A\"],\"scores\":[[0]],"
				+ "\"world\":{\"width\":2,\"height\":1,\"objects\":[{\"type\":\"gem\",\"x\":1,\"y\":0}]}}]";
		// The replays are stored under Launcher.getHome(), not a test folder, so old copies of 7
		// and 8 are deleted first. Otherwise the file checks below could pass on leftovers.
		final File replay = new File(Launcher.getHome(), "replay/7.replay");
		final File cutOff = new File(Launcher.getHome(), "replay/8.replay");
		replay.delete();
		cutOff.delete();
		start("/replays/", exchange -> {
			final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
				// A game.log entry comes before turns.json, so the frame must pick the entry by
				// its name rather than take the first one.
				zip.putNextEntry(new ZipEntry("game.log"));
				zip.write("not the replay".getBytes(UTF_8));
				zip.putNextEntry(new ZipEntry("turns.json"));
				zip.write(turns.getBytes(UTF_8));
			}
			// Replay 8 breaks off in the middle of turns.json.
			final boolean cut = exchange.getRequestURI().getPath().equals("/replays/8/");
			exchange.sendResponseHeaders(200, zipped.size());
			// The full length is announced but only half the bytes are written for 8, so that
			// download ends short.
			exchange.getResponseBody().write(zipped.toByteArray(), 0, cut ? zipped.size() / 2 : zipped.size());
			exchange.close();
		});
		assertTrue(frame.loadReplayFromServer("7"));
		assertEquals(turns, Files.readString(replay.toPath()));
		// A cut-off download must give false and leave no partial 8.replay behind.
		assertFalse(frame.loadReplayFromServer("8"));
		assertFalse(cutOff.exists());
	}

	@ParameterizedTest
	@CsvSource({ "42, 200, Upload Success", "7, 403, Upload Error" })
	void submitsAI(String teamId, int status, String title) throws Exception {
		final File jar = Selranix.jar(new File(Launcher.getHome(), "ais/competitor.jar"), IdleAI.class);
		final Map<String, String> received = new ConcurrentHashMap<>();
		start("/ai", exchange -> {
			// Each part's content is taken between the blank line after its headers and the next
			// boundary. ISO-8859-1 maps every byte to one char, so the jar bytes can be compared
			// exactly afterwards.
			final String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
			final String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
			for (String name : new String[] { "aiJar", "teamName", "password" }) {
				final Matcher part = Pattern.compile("name=\"" + name + "\".*?\r\n\r\n(.*?)\r\n--" + boundary,
						Pattern.DOTALL).matcher(body);
				received.put(name, part.find() ? part.group(1) : "");
			}
			final byte[] answer = "{\"message\": \"Seen\"}".getBytes(UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		// submitAI runs on its own thread so the test thread stays free to find and answer the
		// dialogs it opens.
		final Thread submit = new Thread(frame::submitAI);
		submit.start();
		final JDialog ask = showingDialog();
		final JOptionPane input = (JOptionPane) ask.getContentPane().getComponent(0);
		answer(ask, () -> {
			input.setInputValue(teamId);
			input.setValue(JOptionPane.OK_OPTION);
		});
		final JDialog alert = showingDialog();
		final JOptionPane message = (JOptionPane) alert.getContentPane().getComponent(0);
		assertEquals(title, alert.getTitle());
		assertEquals("Seen", message.getMessage());
		answer(alert, () -> message.setValue(JOptionPane.OK_OPTION));
		submit.join(5000);
		// The team name sent is the AI's getName, Idle, and the typed team id is sent as the
		// password.
		assertEquals("Idle", received.get("teamName"));
		assertEquals(teamId, received.get("password"));
		assertArrayEquals(Files.readAllBytes(jar.toPath()), received.get("aiJar").getBytes(ISO_8859_1));
	}

	/** Serves path with the handler on a free localhost port and opens the frame pointed at it. */
	private void start(String path, HttpHandler handler) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Port 0 lets the system choose a free port, which getAddress reads back for the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(path, handler);
		server.start();
		// The URL is set on the shared configuration before the Launcher and frame are built from
		// it.
		GameConfiguration.getInstance().set("game.missioncontrol.url",
				"http://localhost:" + server.getAddress().getPort() + "/");
		frame = SelraNixFrame.create("test", new Launcher(GameConfiguration.getInstance()));
	}

	private static JDialog showingDialog() throws InterruptedException {
		// Polls every 50 ms for up to 200 tries, about 10 seconds. fail throws, so its return
		// value is never used.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		return fail("no dialog shown");
	}

	/** Answers again until the dialog closes: a dialog clears its value once it has been shown. */
	private static void answer(JDialog dialog, Runnable answer) throws Exception {
		// A value set before the dialog has shown is cleared, so the answer is repeated up to 50
		// times, 100 ms apart, while the dialog still shows.
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			SwingUtilities.invokeAndWait(answer);
			Thread.sleep(100);
		}
	}

	@AfterEach
	void stop() {
		if (server != null) {
			// A delay of 0 stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
		if (frame != null) {
			frame.dispose();
		}
	}
}
