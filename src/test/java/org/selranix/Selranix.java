package org.selranix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.selranix.api.ai.AI;
import org.selranix.launcher.Main;

/**
 * Runs the program in a child JVM as bin/selranix does, and writes AI jars for tests.
 */
public final class Selranix {

	public record Run(int exit, String out) {
	}

	public static Run run(File home, String... args) throws IOException, InterruptedException {
		return run(program(home, args));
	}

	/**
	 * The program with its arguments, not yet started; its output is not animated.
	 */
	public static ProcessBuilder program(File home, String... args) {
		final List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(List.of(args));
		final ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT);
		builder.environment().put("APP_HOME", home.getAbsolutePath());
		builder.environment().remove("SELRANIX_ANIMATION");
		return builder;
	}

	public static Run run(ProcessBuilder program) throws IOException, InterruptedException {
		final Process process = program.start();
		final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(process.waitFor(), out);
	}

	/**
	 * A 6 x 4 world: units of teams 1 and 2, two gems and a wall.
	 */
	public static File world(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "{\"width\":6,\"height\":4,\"objects\":["
				+ "{\"type\":\"unit\",\"x\":0,\"y\":0,\"team\":1},{\"type\":\"unit\",\"x\":5,\"y\":3,\"team\":2},"
				+ "{\"type\":\"gem\",\"x\":2,\"y\":0},{\"type\":\"gem\",\"x\":3,\"y\":2},{\"type\":\"wall\",\"x\":1,\"y\":1}]}");
		return file;
	}

	/**
	 * A jar holding the AI class and the services file that names it.
	 */
	public static File jar(File file, Class<? extends AI> ai) throws IOException {
		file.getParentFile().mkdirs();
		final String classFile = ai.getName().replace('.', '/') + ".class";
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file));
				InputStream bytes = ai.getClassLoader().getResourceAsStream(classFile)) {
			jar.putNextEntry(new ZipEntry("META-INF/services/" + AI.class.getName()));
			jar.write((ai.getName() + "\n").getBytes(StandardCharsets.UTF_8));
			jar.putNextEntry(new ZipEntry(classFile));
			bytes.transferTo(jar);
		}
		return file;
	}
}
