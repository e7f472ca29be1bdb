package org.selranix.ai;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.selranix.api.ai.AI;

/**
 * Runs one AI in its own JVM: a state per input line, its orders as one output line, until the
 * input closes. What the AI prints goes to the error stream.
 */
public class AIHost {

	public static void main(String[] args) throws Exception {
		final PrintStream orders = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		System.setOut(System.err);
		final AI ai = (AI) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		final BufferedReader states = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String state;
		while ((state = states.readLine()) != null) {
			JSONObject answer = null;
			try {
				answer = ai.turn(new JSONObject(state));
			} catch (Exception e) {
				e.printStackTrace();
			}
			orders.println(answer == null ? "{}" : answer.toString());
		}
	}
}
