/*
 * Keeps the name and description given to the constructor and returns them unchanged through the
 * command interface's getters.
 */
package org.selranix.cli;

/**
 * A command with a fixed name and description.
 */
public abstract class NamedSelranixCommand implements SelranixCliCommand {
    private final String name;
    private final String description;

    public NamedSelranixCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getCommandName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
