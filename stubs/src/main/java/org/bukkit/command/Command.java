// Stand-in of the Paper API: org.bukkit.command.Command.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    @Override public String toString() { return getClass().getSimpleName() + "(" + name + ")"; }
}
