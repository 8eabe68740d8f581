/*
 * Lets a player answer a pending yes/no confirmation by command, passing the boolean and an
 * optional integer on to ConfirmBooleanManager.
 */
package welbero.iotasphere.geoportals.commands.general;

import welbero.iotasphere.geoportals.commands.CommandArgument;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.ConfirmBooleanManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetConfirmBooleanCommand extends CommandBase {
	public SetConfirmBooleanCommand(@NotNull JavaPlugin plugin, @NotNull String name) {
		super(plugin, name);
		
		addOption("bool", CommandOption.CommandOptionType.BOOL, false, false);
		// Whether the int argument was supplied decides which setConfirm overload is called below.
		addOption("int", CommandOption.CommandOptionType.INT, true, false).setDefaultValue("");
		
		register();
	}
	
	@Override
	protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
		if (sender instanceof Player) {
			Player src = ((Player) sender).getPlayer();
			CommandArgument bool = args.getArgument("bool");
			CommandArgument num = args.getArgument("int");
			if (src == null) {
				return false;
			}
			// The answer is forwarded only while the manager tracks or awaits this player;
			// otherwise the command does nothing but still returns true.
			if (ConfirmBooleanManager.isTracking(src) || ConfirmBooleanManager.isAwaiting(src)) {
				if (num.isSupplied()) {
					// The parsed integer is narrowed to int with a cast before it is passed on.
					ConfirmBooleanManager.setConfirm(src, bool.parseBoolean(), (int) num.parseInteger());
				} else {
					ConfirmBooleanManager.setConfirm(src, bool.parseBoolean());
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
