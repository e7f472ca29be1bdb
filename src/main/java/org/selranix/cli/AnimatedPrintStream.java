/*
 * Prints strings one character at a time with a fixed pause after each, so console text appears to
 * be typed; println goes through the same per-character print.
 */
package org.selranix.cli;

import java.io.OutputStream;
import java.io.PrintStream;

final class AnimatedPrintStream extends PrintStream {
    private int delayMs;

    AnimatedPrintStream(OutputStream out, int delayMs) {
        super(out);
        this.delayMs = delayMs;
    }

    @Override
    public void println(String x) {
        print(x);
        super.println();
    }

    @Override
    public void print(String x) {
        // Sleeps delayMs after every character, so an interruption drops the rest of the string.
        for (int i = 0; i < x.length(); i++) {
            super.print(x.charAt(i));
            try {
                Thread.sleep(delayMs);
            } catch (Exception e) {
                break; // failure or interruption
            }
        }
    }
}
