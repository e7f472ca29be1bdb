/*
 * Prints fixed details about the current competition as label and value pairs, followed by four
 * blank lines.
 */
package org.selranix.cli;

import org.apache.commons.cli.CommandLine;

public class SelranixInfoCommand extends NamedSelranixCommand {

    public SelranixInfoCommand() {
        super("info", "Prints information about the current version of SelraNix");
    }

    @Override
    public void run(SelranixCli cli, CommandLine cl) throws Exception {
        // The same SELRANIX_ANIMATION switch as in the log command hides the game name.
        String latestGameName = System.getenv("SELRANIX_ANIMATION") != null ? "???" : "Elements";
        cli.getConsoleOut().println();
        // Labels are right-aligned in 40 columns and followed by two spaces, so every value starts
        // after 42 characters.
        cli.getConsoleOut().println(String.format("%40s  %s", "Competition:", "SelraNix XI"));
        cli.getConsoleOut().println(String.format("%40s  %s", "Name:", latestGameName));
        cli.getConsoleOut().println(String.format("%40s  %s", "Version:", "11.3.0"));
        cli.getConsoleOut().println(String.format("%40s  %s", "Date:", "April 7, 2018"));
        cli.getConsoleOut().println(String.format("%40s  %s", "Register By:", "March 27, 2018"));

        cli.getConsoleOut().println();
        cli.getConsoleOut().println();
        cli.getConsoleOut().println();
        cli.getConsoleOut().println();
    }

}
