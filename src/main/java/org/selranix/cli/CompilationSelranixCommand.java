/*
 * Splits running into a check and the work: run calls doRun only when validate returns true.
 */
package org.selranix.cli;

import org.apache.commons.cli.CommandLine;

/**
 * A command that runs only when its options validate.
 */
public abstract class CompilationSelranixCommand extends NamedSelranixCommand {

    public CompilationSelranixCommand(String name, String description) {
        super(name, description);
    }

    /**
     * Accepts every command line unless a subclass overrides it and returns false.
     */
    protected boolean validate(SelranixCli cli, CommandLine cl) throws Exception {
        return true;
    }

    public abstract void doRun(SelranixCli cli, CommandLine cl) throws Exception;

    @Override
    public void run(SelranixCli cli, CommandLine cl) throws Exception {
        if (validate(cli, cl)) {
            doRun(cli, cl);
        }
    }
}
