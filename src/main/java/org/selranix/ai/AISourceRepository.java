package org.selranix.ai;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.selranix.api.ai.AI;

/**
 * A place where AIs are found.
 */
public interface AISourceRepository {
	Collection<AISource> getAIs();

	/**
	 * Each value is a jar file (a path, or a file of this repository) or an AI class name; order is
	 * kept and null gives none.
	 *
	 * @throws IllegalStateException for a value that names nothing
	 */
	default Collection<AISource> loadAIs(String[] values) {
		final List<AISource> ais = new ArrayList<>();
		if (values != null) {
			for (String value : values) {
				ais.add(loadAI(value));
			}
		}
		return ais;
	}

	private AISource loadAI(String value) {
		for (AISource ai : getAIs()) {
			if (ai.isNamed(value)) {
				return ai;
			}
		}
		if (new File(value).isFile()) {
			return new JarFileAISource(0, new File(value));
		}
		try {
			if (AI.class.isAssignableFrom(Class.forName(value))) {
				return new ClasspathAISource(value);
			}
		} catch (ClassNotFoundException e) {
			// not a class name either
		}
		throw new IllegalStateException("The AI " + value + " does not exist.");
	}
}
