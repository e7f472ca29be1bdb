/*
 * Plays the AI packaged in one jar file. The AI class name is read again from the jar's service
 * file each time it is needed. The class loader over the jar is made on first use and then reused.
 * A hosted AI instead gets the jar appended to the class path.
 */
package org.selranix.ai;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.selranix.api.ai.AI;

/**
 * An AI jar, whose AI class is named in its META-INF/services/org.selranix.api.ai.AI.
 */
public class JarFileAISource extends AISource {
	private final File jar;
	private ClassLoader loader;

	public JarFileAISource(int teamIndex, File jar) {
		this.jar = jar;
		setTeamIndex(teamIndex);
	}

	@Override
	protected synchronized AI createAI() {
		try {
			// Made once, under the method's lock, so every instance comes from the same loaded
			// class. The parent is the loader of AI, so the jar's class and the program share one
			// AI interface.
			if (loader == null) {
				loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, AI.class.getClassLoader());
			}
			return (AI) loader.loadClass(getAIClassName()).getDeclaredConstructor().newInstance();
		} catch (MalformedURLException | ReflectiveOperationException e) {
			throw new IllegalStateException("The AI in " + jar + " could not be created.", e);
		}
	}

	@Override
	protected String getAIClassName() {
		try (JarFile jarFile = new JarFile(jar)) {
			final JarEntry services = jarFile.getJarEntry("META-INF/services/" + AI.class.getName());
			if (services != null) {
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(jarFile.getInputStream(services), StandardCharsets.UTF_8));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					// Text from a # onward is dropped, so "a.Bot # main" gives "a.Bot". The first
					// line that is still non-empty wins.
					line = line.replaceAll("#.*", "").trim();
					if (!line.isEmpty()) {
						return line;
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("The AI jar " + jar + " could not be read.", e);
		}
		throw new IllegalStateException("The jar " + jar + " names no AI.");
	}

	@Override
	protected String getClasspath() {
		return super.getClasspath() + File.pathSeparator + jar.getAbsolutePath();
	}

	@Override
	boolean isNamed(String value) {
		// The bare file name or the path as given both match, so bot.jar and ais/bot.jar both name
		// new File("ais/bot.jar").
		return jar.getName().equals(value) || jar.getPath().equals(value);
	}

	@Override
	public String toString() {
		return jar.getAbsolutePath();
	}
}
