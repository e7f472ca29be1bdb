package org.selranix.game.score;

/**
 * A team's score as a list of values, the first the most important.
 */
public class Score implements Comparable<Score> {
	public static final Score NONE = new Score();

	private final int[] values;

	public Score(int... values) {
		this.values = values.clone();
	}

	public int[] getValues() {
		return values.clone();
	}

	/**
	 * @return the value, or 0 past the end
	 */
	public int getValue(int index) {
		return index < values.length ? values[index] : 0;
	}

	/**
	 * Value by value sum of both scores.
	 */
	public Score plus(Score other) {
		final int[] sum = new int[Math.max(values.length, other.values.length)];
		for (int i = 0; i < sum.length; i++) {
			sum[i] = getValue(i) + other.getValue(i);
		}
		return new Score(sum);
	}

	/**
	 * The share of the total's first value, 0 for a total of 0.
	 */
	public double percentOf(Score total) {
		return total.getValue(0) == 0 ? 0 : getValue(0) / (double) total.getValue(0);
	}

	/**
	 * Compares value by value, the first that differs decides.
	 */
	@Override
	public int compareTo(Score other) {
		for (int i = 0; i < Math.max(values.length, other.values.length); i++) {
			final int compare = Integer.compare(getValue(i), other.getValue(i));
			if (compare != 0) {
				return compare;
			}
		}
		return 0;
	}

	public boolean isEqual(Score other) {
		return compareTo(other) == 0;
	}
}
