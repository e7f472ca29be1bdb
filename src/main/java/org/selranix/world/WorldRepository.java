package org.selranix.world;

import java.io.File;
import java.util.Collection;

/**
 * Where world files are found.
 */
public interface WorldRepository {

	Collection<WorldSource> getWorlds();

	/**
	 * A world of that name, else an existing file at that path, else null.
	 */
	default WorldSource lookup(String value) {
		for (final WorldSource world : getWorlds()) {
			if (world.getName().equals(value)) {
				return world;
			}
		}
		return new File(value).isFile() ? load(value) : null;
	}

	WorldSource load(String path);
}
