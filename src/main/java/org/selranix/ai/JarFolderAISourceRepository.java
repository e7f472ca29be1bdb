/*
 * Lists the jar files directly inside one folder as AI sources, each with team index 0.
 */
package org.selranix.ai;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The AI jars of a folder; a missing folder has none.
 */
public class JarFolderAISourceRepository implements AISourceRepository {
	private final File folder;

	public JarFolderAISourceRepository(File folder) {
		this.folder = folder;
	}

	@Override
	public Collection<AISource> getAIs() {
		final List<AISource> ais = new ArrayList<>();
		final File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		// listFiles gives null when the folder is missing or isn't a directory. Sorting keeps the
		// order the same between runs.
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				ais.add(new JarFileAISource(0, jar));
			}
		}
		return ais;
	}
}
