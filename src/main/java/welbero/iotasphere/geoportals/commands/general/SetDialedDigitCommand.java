/*
 * Feeds a player's dial-pad presses to DialedDigitManager. The command takes one digit from 0 to
 * 12 and routes it either to a console-interface action or to the player's dialed sequence.
 */
package welbero.iotasphere.geoportals.commands.general;

import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.DialedDigitManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetDialedDigitCommand extends CommandBase {
	public SetDialedDigitCommand(@NotNull JavaPlugin plugin, @NotNull String name) {
		super(plugin, name);
		
		// The option is limited to 0..12, which fits the byte cast below.
		addOption("digit", CommandOption.CommandOptionType.RANGE, false, false).setIntegerRange(0L, 12L);
		
		register();
	}
	
	@Override
	protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
		if (sender instanceof Player) {
			Player src = ((Player) sender).getPlayer();
			// getPlayer returns null for a player who is no longer online, and that case is
			// reported as failure.
			if (src == null) {
				return false;
			}
			byte digit = (byte) args.getArgument("digit").parseRange();
			// 10..12 are control keys of the console interface, the rest are glyph digits
			switch (digit) {
				case 10 -> DialedDigitManager.closeConsoleInterface(src);
				case 11 -> DialedDigitManager.removeDialedDigit(src);
				case 12 -> DialedDigitManager.activateConsoleInterfacePortal(src);
				// For example, 7 is appended through addDialedDigit, while 11 goes to
				// removeDialedDigit instead.
				default -> DialedDigitManager.addDialedDigit(src, digit);
			}
			return true;
		} else {
			return false;
		}
	}
}
