/*
 * Lets a command sender read, set or reset the open_timeout_percent setting on the shared Portals
 * config. The constructor declares one optional "value" option limited to 1 through 100 and then
 * registers the command. execute then takes one of three paths based on that argument: reset the
 * setting to 50, store the supplied number, or only report the current value. Each path sends the
 * resulting value back to the sender through PortalsConsole.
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

public class OpenTimeoutPercentCommand extends CommandBase {

    /**
     * Source of the config object that execute reads and writes, so a change lands on that shared
     * config rather than on this command.
     */
    private final Portals manager;

    public OpenTimeoutPercentCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name){
        super(plugin, name);
        this.manager = manager;

        // The option's defaults list holds the single word "default", and its integer range of 1
        // to 100 keeps any accepted value within what a short can hold.
        this.addOption("value", CommandOption.CommandOptionType.RANGE, true, false).setIntegerRange(1, 100).setDefaults(List.of("default")).setDefaultValue("");

        this.register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        CommandArgument value = args.getArgument("value");

        // The reset check comes before the supplied check, so if an argument counts as both, the
        // reset to 50 wins.
        if(value.isDefault()){
            this.manager.config.open_timeout_percent = 50;
            PortalsConsole.sendMessage(sender, Component.text("Set OpenTimeoutPercent to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.open_timeout_percent).color(NamedTextColor.LIGHT_PURPLE)));
        }
        else if(value.isSupplied()){
            // The parsed value is cast to short to match the config field; with the declared 1 to
            // 100 range, a value such as 75 stays 75.
            this.manager.config.open_timeout_percent = (short) value.parseRange();
            PortalsConsole.sendMessage(sender, Component.text("Set OpenTimeoutPercent to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.open_timeout_percent).color(NamedTextColor.LIGHT_PURPLE)).append(Component.text("%").color(NamedTextColor.WHITE)));
        }
        else{
            // With no argument given, the setting is only reported and nothing changes.
            PortalsConsole.sendMessage(sender, Component.text("OpenTimeoutPercent is: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.open_timeout_percent).color(NamedTextColor.LIGHT_PURPLE)));
        }
        
        return true;
    }
}
