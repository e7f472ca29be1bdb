/*
 * Reads and writes settings in the Properties passed in. The object is kept as the field, so
 * getProperties exposes the live settings, and set changes them for every reader.
 */
package org.selranix.game;

import java.util.Properties;

/**
 * Typed access to string and int settings kept in Java properties.
 */
public class PropertiesConfiguration {
	private final Properties properties;

	public PropertiesConfiguration(Properties properties) {
		this.properties = properties;
	}

	public String get(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public int get(String key, int defaultValue) {
		final String value = properties.getProperty(key);
		// Spaces around a number are trimmed; a value such as "ten" throws NumberFormatException
		// instead of giving the default.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public void set(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * Stored as decimal text, so get reads back the same int.
	 */
	public void set(String key, int value) {
		set(key, String.valueOf(value));
	}

	public Properties getProperties() {
		return properties;
	}
}
