package org.selranix.ai;

import java.util.Collection;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.selranix.api.ai.AI;

/**
 * The AI classes named by META-INF/services/org.selranix.api.ai.AI on the class path.
 */
public class ClasspathAISourceRepository implements AISourceRepository {

	@Override
	public Collection<AISource> getAIs() {
		return ServiceLoader.load(AI.class).stream()
				.map(provider -> new ClasspathAISource(provider.type().getName()))
				.collect(Collectors.toList());
	}
}
