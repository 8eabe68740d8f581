/*
 * Lets a command sender read, set or reset the boolean show_spawn_egg_bounding_box setting on the
 * shared Portals config. The constructor declares one optional boolean "value" option whose
 * defaults list holds the word "default", then registers the command. execute either resets the
 * flag to true, stores the parsed boolean, or reports the current flag. Each path echoes the flag
 * back to the sender.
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

public class ShowSpawnEggBoundingBoxCommand extends CommandBase {
    /**
     * Shared Portals instance whose config flag execute changes; anything else reading that config
     * sees the new value.
     */
    private final Portals manager;

    public ShowSpawnEggBoundingBoxCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name){
        super(plugin, name);
        this.manager = manager;

        // Registration is the last step of construction, after the value option is declared.
        this.addOption("value", CommandOption.CommandOptionType.BOOL, true, false).setDefaults(List.of("default")).setDefaultValue("");

        this.register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        CommandArgument value = args.getArgument("value");

        // This is tested before isSupplied, so a reset takes precedence if an argument matches
        // both; the reset value is true.
        if(value.isDefault()){
            this.manager.config.show_spawn_egg_bounding_box = true;
            PortalsConsole.sendMessage(sender, Component.text("Set ShowSpawnEggBoundingBox to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.show_spawn_egg_bounding_box).color(NamedTextColor.LIGHT_PURPLE)));
        }
        else if(value.isSupplied()){
            // The option is declared as BOOL, so the argument is read with parseBoolean and stored
            // directly.
            this.manager.config.show_spawn_egg_bounding_box = value.parseBoolean();
            PortalsConsole.sendMessage(sender, Component.text("Set ShowSpawnEggBoundingBox to: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.show_spawn_egg_bounding_box).color(NamedTextColor.LIGHT_PURPLE)));
        }
        else{
            // With no argument given, the flag is only reported and left unchanged.
            PortalsConsole.sendMessage(sender, Component.text("ShowSpawnEggBoundingBox is: ").color(NamedTextColor.WHITE).append(Component.text(this.manager.config.show_spawn_egg_bounding_box).color(NamedTextColor.LIGHT_PURPLE)));
        }
        
        return true;
    }
}
