/*
 * Dispatches a command name and its arguments to a registered command. The name is matched
 * case-insensitively in a static table filled at class load. The arguments are parsed against that
 * command's options, and the command then runs with this object as its access point to the
 * launcher, the game configuration and the console stream. Failures are mapped to exit codes 1 to
 * 3, and shared helpers print centered or repeated text.
 */
package org.selranix.cli;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.selranix.ai.AISource;
import org.selranix.game.GameConfiguration;
import org.selranix.launcher.Launcher;
import org.selranix.world.WorldSource;

public class SelranixCli {
    static final int WIDTH = 80;
    /**
     * Must be declared before the add calls below, because static fields initialize in textual
     * order and add writes into this map. Names and aliases map to the same command object.
     */
    static final Map<String, SelranixCliCommand> COMMANDS = new HashMap<>();
    static final SelranixCliCommand HISTORY = add(new SelranixHistoryCommand());
    static final SelranixCliCommand HELP = add(new SelranixHelpCommand());
    static final SelranixCliCommand INFO = add(new SelranixInfoCommand());
    static final SelranixCliCommand UI = add(new RunLauncherCommand());
    static final SelranixCliCommand RUN = add(new RunGameCommand());
    static final SelranixCliCommand TEAMS = add(new SelranixTeamsCommand());
    static final SelranixCliCommand WORLDS = add(new SelranixWorldsCommand());
    static final SelranixCliCommand TRAILER = add(new SelranixTrailerCommand());

    private Launcher launcher;
    private PrintStream out = System.out;
    private GameConfiguration gameProperties;

    public SelranixCli(Launcher launcher, GameConfiguration gameProperties) {
        this.launcher = launcher;
        this.gameProperties = gameProperties;
    }

    /**
     * Registers the command under its name and every alias; a later registration with the same key
     * replaces the earlier one.
     */
    private static SelranixCliCommand add(SelranixCliCommand command) {
        COMMANDS.put(command.getCommandName(), command);
        for (String commandName : command.getCommandAliases()) {
            COMMANDS.put(commandName, command);
        }
        return command;
    }

    public void run(String commandName, String[] args) {
        // Any value of this variable switches console output to a stream that types each character
        // with a 3 ms pause.
        if (System.getenv("SELRANIX_ANIMATION") != null) {
            out = new AnimatedPrintStream(System.out, 3);
        }

        SelranixCliCommand command = COMMANDS.get(commandName.toLowerCase());
        if (command == null) {
            getConsoleOut().println("The command \"" + commandName + "\" is unknown.");
            // Unknown names fall back to help, which then prints help for every command or for the
            // bare words left in the arguments.
            command = HELP;
        }

        try {
            CommandLineParser parser = new DefaultParser();
            CommandLine cl = parser.parse(command.getOptions(), args);

            if (command.showTitle(cl)) {
                printSelraNix(getConsoleOut());
            }
            command.run(this, cl);

        } catch (ParseException e) {
            // Parse errors are printed straight to System.out, bypassing the animated stream, then
            // the command's help is shown and the process exits with code 1. IllegalStateException
            // exits with 2, and any other exception exits with 3.
            System.out.println("The command line options were not valid: " + e.getMessage());
            SelranixHelpCommand.printHelp(this, command.getCommandName());
            System.exit(1);

        } catch (IllegalStateException e) {
            System.out.println(e.getMessage());
            System.exit(2);

        } catch (Exception e) {
            e.printStackTrace();
            System.exit(3);
        }
    }

    public PrintStream getConsoleOut() {
        return this.out;
    }

    private void printSelraNix(PrintStream out) {
        center(" ____                           _____ ", WIDTH);
        center("|  _ \\                    /\\   |_   _|", WIDTH);
        center("| |_) | ___  _ __  ____  /  \\    | |  ", WIDTH);
        center("|  _ < / _ \\| '_ \\|_  / / /\\ \\   | |  ", WIDTH);
        center("| |_) | (_) | | | |/ / / ____ \\ _| |_ ", WIDTH);
        center("|____/ \\___/|_| |_/___/_/    \\_\\_____|", WIDTH);
        getConsoleOut().println();
    }

    void center(String text, int width) {
        // Integer division centers the text: for width 80 and a 40-character line, spacing is 20,
        // and formatting an empty string to width 20 yields those 20 leading spaces.
        int spacing = (width - text.length()) / 2;
        getConsoleOut().println(String.format("%" + spacing + "s%s", "", text));
    }

    void printRepeat(String chr, int count) {
        StringBuilder repeat = new StringBuilder();
        for (int i = 0; i < count; i++)
            repeat.append(chr);
        getConsoleOut().println(repeat.toString());
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public Collection<AISource> getAiSources() {
        return launcher.getAISources();
    }

    /**
     * Builds an option that takes one value, shown in usage under the given argument name.
     */
    static Option optionWithArg(String option, String argName, String description) {
        Option o = new Option(option, true, description);
        o.setArgName(argName);
        return o;
    }

    public Collection<AISource> loadAIs(String[] optionValues) {
        return launcher.getAiRepo().loadAIs(optionValues);
    }

    public Collection<WorldSource> getWorlds() {
        return launcher.getWorldRepository().getWorlds();
    }

    public GameConfiguration getGameProperties() {
        return gameProperties;
    }
}
