/*
 * Plays a scripted console animation. It clears the screen with blank lines and shows fake shell
 * prompts whose commands are typed character by character, with pauses of whole seconds. At the
 * end it runs the real info command through the CLI. The pwd field holds the prompt's directory
 * and is changed after each simulated cd, so later prompts show the new directory.
 */
package org.selranix.cli;

import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;

public class SelranixTrailerCommand extends NamedSelranixCommand {

    private String pwd = "";

    public SelranixTrailerCommand() {
        super("trailer", "Plays the SelraNix trailer");
    }

    @Override
    public boolean showTitle(CommandLine cl) {
        return false;
    }

    /**
     * Pauses one second; if interrupted, it prints the stack trace and the animation carries on.
     */
    private void delay() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the prompt, waits delaySeconds seconds, types the command at 100 ms per character,
     * then waits one more second. With delaySeconds 4, the cursor sits at the prompt for 4 seconds
     * before typing starts.
     */
    private void printCommand(PrintStream out, String command, int delaySeconds) {
        out.print("hacker@selranix " + pwd + ": ");
        for (int i = 0; i < delaySeconds; i++)
            delay();
        new AnimatedPrintStream(out, 100).println(command);
        delay();
    }

    /**
     * One-second variant that flushes afterwards, so everything printed so far reaches the
     * console.
     */
    private void printCommand(PrintStream out, String command) {
        printCommand(out, command, 1);
        out.flush();
    }

    private void clear(PrintStream out) {
        // Fifty blank lines push earlier output out of view, standing in for a screen clear.
        for (int i = 0; i < 50; i++)
            out.println();
    }

    private void printDownloading(PrintStream out) {
        out.print("Downloading SelraNix");
        AnimatedPrintStream delayedOut = new AnimatedPrintStream(out, 500);
        delayedOut.println(".......");
        out.println("downloaded corrupted file...");
    }

    private void run1(SelranixCli cli, CommandLine cl) {
        pwd = "~";
        PrintStream out = cli.getConsoleOut();
        clear(out);

        printCommand(out, "ls");
        out.println("selranix-download-hack");
        printCommand(out, "./selranix-download-hack");

        printDownloading(out);

        printCommand(out, "ls", 2);
        out.println("selranix-download-hack selranix.zip");

        printCommand(out, "unzip selranix.zip && rm selranix.zip");
        printCommand(out, "ls");
        out.println("selranix-download-hack selranix");

        printCommand(out, "cd selranix");
        pwd = pwd + "/selranix";
        printCommand(out, "ls");
        out.println("bin ??? ??? ???");
        printCommand(out, "ls bin", 2);
        out.println("selranix");
        printCommand(out, "./bin/selranix");

        cli.run("help", new String[0]);

        printCommand(out, "clear", 4);
        clear(out);
        printCommand(out, "./bin/selranix ui");
        out.println("[ERROR] Missing required files...");

        printCommand(out, "clear", 3);
        clear(out);
        printCommand(out, "./bin/selranix log");
        cli.run("log", new String[0]);

        printCommand(out, "clear", 6);
        clear(out);
        printCommand(out, "./bin/selranix info");
        cli.run("info", new String[0]);
    }

    @Override
    public void run(SelranixCli cli, CommandLine cl) throws Exception {
        pwd = "~";
        PrintStream out = cli.getConsoleOut();
        clear(out);

        printCommand(out, "./hacking selranix");
        out.println("Downloading selranix.zip");
        AnimatedPrintStream delayedOut = new AnimatedPrintStream(out, 50);
        delayedOut.println(".?#..?#@#?..?@..#<...");
        delayedOut.println(".....?@.....");
        delayedOut.println(".@#....?@..#<...");
        out.println("Download completed file is corrupted");
        out.println("Archive:  selranix.zip");
        out.println("   creating: selranix/bin/");
        out.println("  inflating: selranix/bin/selranix");

        printCommand(out, "cd selranix/bin");
        // Updated only after the cd prompt is printed, so that prompt still shows the old
        // directory.
        pwd = pwd + "/selranix/bin";

        printCommand(out, "./selranix trailer");

        printCommand(out, "clear", 4);
        clear(out);
        printCommand(out, "./selranix info");
        // Runs the real info command. cli.run may replace the CLI's console stream, but this
        // method keeps writing to the stream it fetched at the start.
        cli.run("info", new String[0]);

        printCommand(out, "clear", 5);
        clear(out);
    }

}
