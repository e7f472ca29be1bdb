/*
 * Joins the AI sources of several repositories in the order given and keeps duplicates. Since
 * loadAI takes the first source that matches, an earlier repository wins a shared name.
 */
package org.selranix.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The AIs of several repositories together.
 */
public class MultiLocationAISourceRepository implements AISourceRepository {
	private final AISourceRepository[] repositories;

	public MultiLocationAISourceRepository(AISourceRepository... repositories) {
		this.repositories = repositories;
	}

	@Override
	public Collection<AISource> getAIs() {
		final List<AISource> ais = new ArrayList<>();
		for (AISourceRepository repository : repositories) {
			ais.addAll(repository.getAIs());
		}
		return ais;
	}
}
