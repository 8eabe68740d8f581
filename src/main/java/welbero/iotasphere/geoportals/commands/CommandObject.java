/*
 * Wraps exactly one of a command option, a subcommand or a top-level command, or nothing in the
 * no-argument form, so a parent link can point at any level of the command tree. The is methods
 * tell which slot is filled, and the matching getter should only be called after that check.
 */
package welbero.iotasphere.geoportals.commands;

import org.jetbrains.annotations.NotNull;

class CommandObject {
    private final CommandOption option;
    private final SubCommand sub_command;
    private final CommandBase command;

    public CommandObject() {
        option = null;
        sub_command = null;
        command = null;
    }

    public CommandObject(@NotNull CommandOption option) {
        this.option = option;
        this.sub_command = null;
        this.command = null;
    }

    public CommandObject(@NotNull SubCommand sub_command) {
        this.option = null;
        this.sub_command = sub_command;
        this.command = null;
    }

    public CommandObject(@NotNull CommandBase command) {
        this.option = null;
        this.sub_command = null;
        this.command = command;
    }

    public boolean isCommandOption() {
        return option != null;
    }

    public boolean isSubCommand() {
        return sub_command != null;
    }

    public boolean isCommand() {
        return command != null;
    }

    @NotNull
    public CommandBase getCommand() {
        assert this.command != null;
        return this.command;
    }

    @NotNull
    public SubCommand getSubCommand() {
        assert this.sub_command != null;
        return this.sub_command;
    }

    @NotNull
    public CommandOption getCommandOption() {
        assert this.option != null;
        return this.option;
    }

    /**
     * Options and empty wrappers never count as registered; only subcommands and commands answer
     * for themselves.
     */
    public boolean isRegistered() {
        if (sub_command != null)
            return sub_command.isRegistered();
        if (command != null)
            return command.isRegistered();
        return false;
    }

    public String getName() {
        if (option != null) {
            return option.getName();
        } else if (sub_command != null) {
            return sub_command.getName();
        } else if (command != null) {
            return command.name;
        }
        // Reached only for the no-argument form.
        return null;
    }
}
