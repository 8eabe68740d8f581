/*
 * Records the path to a command option: the root command plus a new list of the given subcommands,
 * which getSubCommands hands back directly.
 */
package welbero.iotasphere.geoportals.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class CommandStack {
    private final CommandBase root;
    private final ArrayList<SubCommand> commands;

    public CommandStack(@NotNull CommandBase root, @NotNull Collection<SubCommand> commands) {
        this.commands = new ArrayList<>();
        this.root = root;
        this.commands.addAll(commands);
    }

    @Override
    public String toString() {
        // Joins the root name and each subcommand name in list order with a single backslash, so c
        // with [b, a] gives c\b\a.
        ArrayList<String> parts = new ArrayList<>(List.of(this.root.name));
        parts.addAll(this.commands.stream().map(SubCommand::getName).collect(Collectors.toList()));
        return String.join("\\", parts);
    }

    public ArrayList<SubCommand> getSubCommands() {
        return this.commands;
    }

    public CommandBase getBaseCommand() {
        return this.root;
    }
}
