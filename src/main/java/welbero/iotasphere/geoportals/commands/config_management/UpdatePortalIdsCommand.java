/*
 * Lets a command sender read, set or reset the boolean update_portal_ids setting on the shared
 * Portals config. It follows the same three-way pattern as the other configuration commands: an
 * optional boolean "value" option, then in execute a reset to true, a store of the parsed boolean,
 * or a plain report. The feedback text spells the setting as UpdatePortalIDs.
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

public class UpdatePortalIdsCommand extends CommandBase {
    /**
     * Portals instance whose config.update_portal_ids field execute reads and writes.
     */
    private final Portals manager;

    public UpdatePortalIdsCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name){
        super(plugin, name);
        this.manager = manager;

        // Declares one optional boolean option with "default" as its listed default word; the
        // command is registered only after this.
        this.addOption("value", CommandOption.CommandOptionType.BOOL, true, false).setDefaults(List.of("default")).setDefaultValue("");

        this.register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        CommandArgument value = args.getArgument("value");

        // Checked first, so the reset to true wins over a supplied value when both tests would
        // pass.
        if(value.isDefault()){
            this.manager.config.update_portal_ids = true;
            PortalsConsole.sendMessage(sender, Component.text("Set UpdatePortalIDs to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.update_portal_ids).color(NamedTextColor.LIGHT_PURPLE)));
        }
        else if(value.isSupplied()){
            this.manager.config.update_portal_ids = value.parseBoolean();
            PortalsConsole.sendMessage(sender, Component.text("Set UpdatePortalIDs to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.update_portal_ids).color(NamedTextColor.LIGHT_PURPLE)));
        }
        else{
            // With no argument given, the setting is only reported and nothing changes.
            PortalsConsole.sendMessage(sender, Component.text("UpdatePortalIDs is: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.update_portal_ids).color(NamedTextColor.LIGHT_PURPLE)));
        }
        
        // execute returns true on all three paths.
        return true;
    }
}
