/*
 * Root command that reads or changes open_timeout in the config held by the shared Portals object,
 * a value its own messages give in ticks. The constructor declares one optional INT option named
 * "value" and then registers the command. execute either resets the timeout to 200, stores a
 * supplied value of at least 20, or reports the current value. Rejected values leave the config
 * untouched.
 */
package welbero.iotasphere.geoportals.commands.config_management;

import java.util.List;

import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgument;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenTimeoutCommand extends CommandBase {
	private final Portals manager;
	
	public OpenTimeoutCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
		super(plugin, name);
		
		this.manager = manager;
		
		// Optional, not variadic, with "default" passed through setDefaults next to the integer
		// type.
		this.addOption("value", CommandOption.CommandOptionType.INT, true, false)
			.setDefaults(List.of("default"))
			.setDefaultValue("");
		
		this.register();
	}
	
	@Override
	protected boolean execute(@NotNull CommandSender sender, @NotNull Command command,
							  @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
		CommandArgument value = args.getArgument("value");
		if (value.isDefault()) {
			// The reset value is 200, above the lower bound of 20 enforced below.
			this.manager.config.open_timeout = 200;
			PortalsConsole.sendMessage(sender, Component.text("Set OpenTimeout to: ").color(NamedTextColor.WHITE)
				.append(Component.text(String.valueOf(this.manager.config.open_timeout))
					.color(NamedTextColor.LIGHT_PURPLE)));
		} else if (value.isSupplied()) {
			// Held as a long so the value can be compared and then stored into open_timeout.
			long timeout = value.parseInteger();
			// Values below 20 are refused and the old timeout kept: 10 prints the error, while 20
			// or more is stored.
			if (timeout < 20) {
				PortalsConsole.sendMessage(sender, Component.text("OpenTimeout must be at least 20 ticks, got ")
					.color(NamedTextColor.GRAY)
					.append(Component.text(timeout).color(NamedTextColor.RED)),
					NamedTextColor.RED);
			} else {
				this.manager.config.open_timeout = timeout;
				PortalsConsole.sendMessage(sender, Component.text("Set OpenTimeout to: ").color(NamedTextColor.WHITE)
					.append(Component.text(String.valueOf(this.manager.config.open_timeout))
						.color(NamedTextColor.LIGHT_PURPLE)));
			}
		} else {
			// Neither reset nor supplied: the current timeout is only reported.
			PortalsConsole.sendMessage(sender, Component.text("OpenTimeout is: ").color(NamedTextColor.WHITE)
				.append(Component.text(this.manager.config.open_timeout)
					.color(NamedTextColor.LIGHT_PURPLE)));
		}
		
		// Every path returns true, including the rejected-value one.
		return true;
	}
}
