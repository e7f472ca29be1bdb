/*
 * Provides the ui command, which opens the launcher's graphical interface instead of starting a
 * game directly.
 */
package org.selranix.cli;

import org.apache.commons.cli.CommandLine;

public class RunLauncherCommand extends CompilationSelranixCommand implements SelranixCliCommand {

    public RunLauncherCommand() {
        super("ui", "Start the SelraNix launcher UI to configure and run games");
    }

    @Override
    public void doRun(SelranixCli cli, CommandLine cl) {
        cli.getLauncher().runUI();
    }
}
