/*
 * Contract for a CLI command: it runs with the shared CLI object and the parsed command line, and
 * by default has no aliases, shows the title banner and takes no options.
 */
package org.selranix.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public interface SelranixCliCommand {
    void run(SelranixCli cli, CommandLine cl) throws Exception;

    String getCommandName();

    String getDescription();

    default String[] getCommandAliases() {
        return new String[0];
    }

    default boolean showTitle(CommandLine cl) {
        return true;
    }

    default Options getOptions() {
        return new Options();
    }
}
