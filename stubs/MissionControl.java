/*
 * A small stand-in for the competition's server (mission control), which can't be had here.
 * Start: java stubs/MissionControl.java PORT FOLDER TEAM_ID...
 * GET /replays/ID/ answers a zip whose turns.json is FOLDER/ID.replay; POST /ai (multipart aiJar,
 * teamName, password) stores the jar as FOLDER/<teamName>.jar when password is one of the TEAM_IDs.
 */
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MissionControl {
	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("Usage: java stubs/MissionControl.java PORT FOLDER TEAM_ID...");
			System.exit(2);
		}
		File folder = new File(args[1]);
		folder.mkdirs();
		List<String> teamIds = Arrays.asList(args).subList(2, args.length);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/replays/", exchange -> replay(exchange, folder));
		server.createContext("/ai", exchange -> upload(exchange, folder, teamIds));
		server.start();
		System.out.println("Mission control stand-in on http://localhost:" + args[0] + "/, folder " + folder);
	}

	private static void replay(HttpExchange exchange, File folder) throws IOException {
		String id = exchange.getRequestURI().getPath().substring("/replays/".length()).replaceAll("/$", "");
		File replay = new File(folder, id + ".replay");
		System.out.println("GET replay " + id + (replay.isFile() ? "" : " (missing)"));
		if (!replay.isFile()) {
			send(exchange, 404, "No replay " + id);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, 0);
		try (ZipOutputStream zip = new ZipOutputStream(exchange.getResponseBody())) {
			zip.putNextEntry(new ZipEntry("turns.json"));
			Files.copy(replay.toPath(), zip);
			zip.closeEntry();
		}
	}

	private static void upload(HttpExchange exchange, File folder, List<String> teamIds) throws IOException {
		Map<String, String> parts = parseMultipart(exchange);
		String teamName = parts.get("teamName");
		System.out.println("POST ai " + teamName);
		if (!teamIds.contains(parts.get("password"))) {
			send(exchange, 403, "Unknown team id");
		} else if (teamName == null || teamName.isEmpty() || parts.get("aiJar") == null) {
			send(exchange, 400, "Expected the parts aiJar, teamName and password");
		} else {
			Files.write(new File(folder, teamName + ".jar").toPath(),
					parts.get("aiJar").getBytes(StandardCharsets.ISO_8859_1));
			send(exchange, 200, "Stored the AI of " + teamName);
		}
	}

	/** Part name to content; file parts keep their bytes as ISO-8859-1 chars, text parts are decoded as UTF-8. */
	private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
		Map<String, String> parts = new HashMap<>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = "--" + type.substring(at + 9).split(";")[0].trim().replace("\"", "");
		String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String[] sections = body.split(Pattern.quote("\r\n" + boundary), -1);
		for (int i = 1; i < sections.length; i++) {
			int end = sections[i].indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(end < 0 ? "" : sections[i].substring(0, end));
			if (name.find()) {
				String content = sections[i].substring(end + 4);
				boolean file = sections[i].substring(0, end).contains("filename=");
				parts.put(name.group(1), file ? content
						: new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return parts;
	}

	private static void send(HttpExchange exchange, int status, String message) throws IOException {
		byte[] body = ("{\"message\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
