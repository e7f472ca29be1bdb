/*
 * Prints usage for the commands named as bare arguments, or for every registered command once,
 * sorted by name. Each entry is a line with the name and description. Commands that have options
 * also get a usage block from the commons-cli help formatter.
 */
package org.selranix.cli;

import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

public class SelranixHelpCommand extends NamedSelranixCommand implements SelranixCliCommand {

    public SelranixHelpCommand() {
        super("help", "Print out this help message of command line options");
    }

    @Override
    public String[] getCommandAliases() {
        return new String[]{"-help", "-?", "--help", "--?"};
    }

    @Override
    public void run(SelranixCli cli, CommandLine cl) {
        if (!cl.getArgList().isEmpty()) {
            // Each bare argument is looked up as a command name exactly as typed, without
            // lowercasing.
            cl.getArgList().forEach(commandName -> printHelp(cli, commandName));
        } else {
            // get all distinct commands (remove aliases) and order them by their name
            SelranixCli.COMMANDS.values().stream().distinct()
                    .sorted((c1, c2) -> c1.getCommandName().compareTo(c2.getCommandName()))
                    .forEach(command -> printHelp(cli, command));
        }
        cli.getConsoleOut().println();
    }

    static void printHelp(SelranixCli cli, String commandName) {
        SelranixCliCommand command = SelranixCli.COMMANDS.get(commandName);
        if (command == null) {
            System.out.println("The command \"" + commandName + "\" does not exist.");
            return;
        }
        printHelp(cli, command);
    }

    static void printHelp(SelranixCli cli, SelranixCliCommand command) {
        Options options = command.getOptions();
        // Pads the command label to 15 characters so that the descriptions line up in one column.
        cli.getConsoleOut().println(String.format("%-15s  %s", "selranix " + command.getCommandName(), command.getDescription()));
        cli.getConsoleOut().println();
        if (!options.getOptions().isEmpty()) {
            cli.getConsoleOut().print("    ");
            HelpFormatter helpFormatter = new HelpFormatter();
            helpFormatter.setArgName("selranix");
            // The formatter writes through a PrintWriter wrapped around the console stream. The
            // flush pushes its text out before the next println writes to the stream directly.
            PrintWriter writer = new PrintWriter(cli.getConsoleOut());
            // Width 80, left padding 6 and description padding 1; true makes the formatter also
            // print an automatic usage line.
            helpFormatter.printHelp(writer, SelranixCli.WIDTH, "selranix " + command.getCommandName(), null, options, 6, 1,
                    null, true);
            writer.flush();
            cli.getConsoleOut().println();
        }
    }

}
