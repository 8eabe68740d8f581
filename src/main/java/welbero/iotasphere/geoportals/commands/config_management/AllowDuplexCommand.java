/*
 * Root command that reads or changes the allow_duplex flag in the config held by the shared
 * Portals object. The constructor declares a single optional boolean option named "value" and then
 * registers the command. Each run of execute takes one of three paths from the parsed argument:
 * reset the flag to false, set it to the parsed boolean, or report its current value.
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

public class AllowDuplexCommand extends CommandBase {
	private final Portals manager;
	
	public AllowDuplexCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
		super(plugin, name);
		
		this.manager = manager;
		
		// Optional and not variadic; "default" is passed through setDefaults next to the boolean
		// type, and the default value is set to an empty string.
		this.addOption("value", CommandOption.CommandOptionType.BOOL, true, false)
			.setDefaults(List.of("default"))
			.setDefaultValue("");
		
		this.register();
	}
	
	@Override
	protected boolean execute(@NotNull CommandSender sender, @NotNull Command command,
							  @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args)  {
		CommandArgument value = args.getArgument("value");
		// The reset test comes before isSupplied, so it wins when both could hold; the reset value
		// here is false.
		if (value.isDefault()) {
			this.manager.config.allow_duplex = false;
			PortalsConsole.sendMessage(sender, Component.text("Set AllowDuplex to: ").color(NamedTextColor.WHITE)
				.append(Component.text(String.valueOf(this.manager.config.allow_duplex))
					.color(NamedTextColor.LIGHT_PURPLE)));
		} else if (value.isSupplied()) {
			// parseBoolean turns the supplied text into the new flag value.
			this.manager.config.allow_duplex = value.parseBoolean();
			PortalsConsole.sendMessage(sender, Component.text("Set AllowDuplex to: ").color(NamedTextColor.WHITE)
				.append(Component.text(String.valueOf(this.manager.config.allow_duplex))
					.color(NamedTextColor.LIGHT_PURPLE)));
		} else {
			// Neither reset nor supplied: nothing changes and the current value is echoed back.
			PortalsConsole.sendMessage(sender, Component.text("AllowDuplex is: ").color(NamedTextColor.WHITE)
				.append(Component.text(this.manager.config.allow_duplex)
					.color(NamedTextColor.LIGHT_PURPLE)));
		}
		
		// Every path returns true, including the report-only one.
		return true;
	}
}
