/*
 * Provides the log command, which prints a fixed table of past competitions with year, version,
 * game name and date, followed by four blank lines. Only the newest row depends on the
 * environment.
 */
package org.selranix.cli;

import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;

public class SelranixHistoryCommand extends NamedSelranixCommand implements SelranixCliCommand {
    public SelranixHistoryCommand() {
        super("log", "Show a history of past and current SelraNix competitions");
    }

    @Override
    public void run(SelranixCli cli, CommandLine cl) {
        printHistory(cli);
    }

    private void printHistory(SelranixCli cli) {
        PrintStream out = cli.getConsoleOut();
        // The header row uses the same formatter as the data rows, which is why the year parameter
        // is an Object rather than an int.
        printCompetition(out, "Year", "Version", "Game", "Date");
        cli.printRepeat("=", SelranixCli.WIDTH);
        printCompetition(out, 2008, "1.0", "Pirates", "April 12, 2008");
        printCompetition(out, 2009, "2.0", "Squirrels", "April 11, 2009");
        printCompetition(out, 2010, "3.0", "Monsters and Robots", "April 10, 2010");
        printCompetition(out, 2011, "4.0", "Spaceships", "April 9, 2011");
        printCompetition(out, 2012, "5.0", "Dragons", "March 31, 2012");
        printCompetition(out, 2013, "6.0", "Ducks", "April 13, 2013");
        printCompetition(out, 2014, "7.0", "Wizards", "April 5, 2014");
        printCompetition(out, 2015, "8.0", "Snowbound", "April 11, 2015");
        printCompetition(out, 2016, "9.0", "Space Foxes", "April 2, 2016");
        printCompetition(out, 2017, "10.0", "Castles", "April 8, 2017");
        // Setting SELRANIX_ANIMATION, which also turns on animated output, hides the latest game
        // name as "???". The info command does the same.
        String latestGameName = System.getenv("SELRANIX_ANIMATION") != null ? "???" : "Elements";
        printCompetition(out, 2018, "11.0", latestGameName, "April 7, 2018");
        out.println();
        out.println();
        out.println();
        out.println();
    }

    private static void printCompetition(PrintStream out, Object year, String version, String name, String date) {
        // The right-aligned columns of 5, 15, 35 and 25 characters add up to 80, the same width as
        // the rule printed under the header.
        out.println(String.format("%5s%15s%35s%25s", String.valueOf(year), version, name, date));
    }

}
