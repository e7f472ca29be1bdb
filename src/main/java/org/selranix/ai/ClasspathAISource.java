/*
 * Names an AI class on the class path and builds a fresh instance of it with each createAI call.
 * The same class name is passed to a hosting JVM.
 */
package org.selranix.ai;

import org.selranix.api.ai.AI;

/**
 * An AI class on the program's class path.
 */
public class ClasspathAISource extends AISource {
	private final String className;

	public ClasspathAISource(String className) {
		this.className = className;
	}

	@Override
	protected AI createAI() {
		try {
			return (AI) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The AI " + className + " could not be created.", e);
		}
	}

	@Override
	protected String getAIClassName() {
		return className;
	}

	@Override
	boolean isNamed(String value) {
		return className.equals(value);
	}

	@Override
	public String toString() {
		return "classpath:" + className;
	}
}
