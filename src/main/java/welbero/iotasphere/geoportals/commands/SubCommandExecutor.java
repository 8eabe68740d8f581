/*
 * Callback a SubCommand runs, given the sender, command, matched sub command and parsed arguments.
 */
package welbero.iotasphere.geoportals.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SubCommandExecutor {
	boolean execute(@NotNull CommandSender sender, @NotNull Command command,
					@NotNull SubCommand subcommand, @NotNull CommandArgumentsList args);
}
