/*
 * Stores each given type trimmed, and duplicates only once; knows matches exactly without
 * trimming, so "wall" is known but " wall" is not.
 */
package org.selranix.game.stream.parser;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The object types a game knows.
 */
public class UniverseContext {
	private final Set<String> types = new LinkedHashSet<>();

	public UniverseContext(String... types) {
		for (String type : types) {
			this.types.add(type.trim());
		}
	}

	public boolean knows(String type) {
		return types.contains(type);
	}
}
