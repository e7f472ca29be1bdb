/*
 * Provides the worlds command and printWorlds, which the run command also calls when a world is
 * missing. It prints a heading and a name and location table of the launcher's worlds, sorted by
 * name.
 */
package org.selranix.cli;

import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;

public class SelranixWorldsCommand extends NamedSelranixCommand {

    public SelranixWorldsCommand() {
        super("worlds", "Print out a list of Worlds found");
    }

    @Override
    public void run(SelranixCli cli, CommandLine cl) {
        printWorlds(cli);
    }

    static void printWorlds(SelranixCli cli) {
        PrintStream out = cli.getConsoleOut();
        out.println();
        out.println("  Available worlds:");
        out.println();
        out.println("World                          Location");
        cli.printRepeat("=", SelranixCli.WIDTH);
        cli.getWorlds().stream()
                .sorted((w1, w2) -> w1.getName().compareTo(w2.getName()))
                .forEach(worldSource -> out.println(String.format("%-28s  %s", worldSource.getName(), worldSource.toString())));
    }
}
