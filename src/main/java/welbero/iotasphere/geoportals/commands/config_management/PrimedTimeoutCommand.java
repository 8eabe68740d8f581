/*
 * Lets a command sender read, set or reset the primed_timeout setting, measured in ticks, on the
 * shared Portals config. The constructor declares one optional integer "value" option and then
 * registers the command. execute resets the setting to 600 when the argument is the default. It
 * stores a supplied number only when that number is at least 100, and otherwise reports the
 * current value. Every branch answers the sender through PortalsConsole.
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

public class PrimedTimeoutCommand extends CommandBase {

    /**
     * Holds the Portals instance whose config.primed_timeout field execute reads and replaces.
     */
    private final Portals manager;

    public PrimedTimeoutCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name){
        super(plugin, name);
        this.manager = manager;

        // This option has no declared range, unlike the percent command, so the lower bound is
        // enforced by hand in execute.
        this.addOption("value", CommandOption.CommandOptionType.INT, true, false).setDefaults(List.of("default")).setDefaultValue("");

        this.register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        CommandArgument value = args.getArgument("value");

        if(value.isDefault()){
            // A reset restores 600 ticks.
            this.manager.config.primed_timeout = 600;
            PortalsConsole.sendMessage(sender, Component.text("Set PrimedTimeout to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.primed_timeout).color(NamedTextColor.LIGHT_PURPLE)));
        }
        else if(value.isSupplied()){
            // The value is kept as a long so it can be compared and stored without narrowing.
            long timeout = value.parseInteger();
            // Values under 100 are refused and the config is left unchanged; for example, 40
            // produces the gray and red error message while primed_timeout keeps its earlier
            // value, and 100 itself is accepted.
            if(timeout < 100){
                PortalsConsole.sendMessage(sender, Component.text("PrimedTimeout must be at least 100 ticks, got ").color(NamedTextColor.GRAY).append(Component.text(timeout).color(NamedTextColor.RED)), NamedTextColor.RED);
            }
            else{
                this.manager.config.primed_timeout = timeout;
                PortalsConsole.sendMessage(sender, Component.text("Set PrimedTimeout to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.primed_timeout).color(NamedTextColor.LIGHT_PURPLE)));
            }
        }
        else{
            // With no argument given, the current tick count is only reported.
            PortalsConsole.sendMessage(sender, Component.text("PrimedTimeout is: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.primed_timeout).color(NamedTextColor.LIGHT_PURPLE)));
        }
        
        // True is returned on every path, including the refused value, so the error reaches the
        // sender only through the message.
        return true;
    }
}
