/*
 * Root command that reads or changes the keep_portal_frames flag in the config held by the shared
 * Portals object. The constructor declares one optional CHOICE option named "value" and then
 * registers the command. Each run of execute takes one of three paths from the parsed argument:
 * reset the flag to false, set it from the supplied choice, or report the current value.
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

public class KeepOldPortalFramesCommand extends CommandBase {
	private final Portals manager;
	
	public KeepOldPortalFramesCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
		super(plugin, name);
		
		this.manager = manager;
		
		// The choices are "true", "false" and "default"; the first two are what parseBoolean later
		// turns into the flag, and the reset branch sets false.
		this.addOption("value", CommandOption.CommandOptionType.CHOICE, true, false)
			.setChoices(List.of("true", "false", "default"))
			.setDefaultValue("");
		
		this.register();
	}
	
	@Override
	protected boolean execute(@NotNull CommandSender sender, @NotNull Command command,
							  @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
		CommandArgument value = args.getArgument("value");
		
		// Tested before isSupplied, so the reset path wins when both could hold.
		if (value.isDefault()) {
			this.manager.config.keep_portal_frames = false;
			PortalsConsole.sendMessage(sender, Component.text("Set KeepOldPortalFrames to: ").color(NamedTextColor.WHITE)
				.append(Component.text(String.valueOf(this.manager.config.keep_portal_frames))
					.color(NamedTextColor.LIGHT_PURPLE)));
		} else if (value.isSupplied()) {
			// The supplied choice text is read as a boolean here.
			this.manager.config.keep_portal_frames = value.parseBoolean();
			PortalsConsole.sendMessage(sender, Component.text("Set KeepOldPortalFrames to: ").color(NamedTextColor.WHITE)
				.append(Component.text(String.valueOf(this.manager.config.keep_portal_frames))
					.color(NamedTextColor.LIGHT_PURPLE)));
		} else {
			// Nothing supplied or reset: the stored flag is only reported, not changed.
			PortalsConsole.sendMessage(sender, Component.text("KeepOldPortalFrames is: ").color(NamedTextColor.WHITE)
				.append(Component.text(this.manager.config.keep_portal_frames)
					.color(NamedTextColor.LIGHT_PURPLE)));
		}
		
		// Every path returns true.
		return true;
	}
}
