/*
 * Registers a command that spawns a portal at a position, facing, world and optional ID taken from
 * its arguments. Relative values are resolved against the sender's own location when the sender is
 * an entity, or against the overworld spawn otherwise. execute validates the world and ID, rejects
 * an ID already in use, and snaps the facing to one of four right angles. It then hands the
 * location to the manager's spawnPortal and reports the result to the sender.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import java.util.List;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static net.kyori.adventure.text.Component.text;
import static net.kyori.adventure.text.format.NamedTextColor.GRAY;
import static net.kyori.adventure.text.format.NamedTextColor.LIGHT_PURPLE;
import static net.kyori.adventure.text.format.NamedTextColor.RED;
import static net.kyori.adventure.text.format.NamedTextColor.WHITE;

public class CreatePortalCommand extends CommandBase {
    private final Portals manager;
    public CreatePortalCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);
        this.manager = manager;
        // Every option defaults to "~", which takes the matching value from the reference
        // location, except id, whose default is "-1".
        this.addOption("x", CommandOption.CommandOptionType.X,
                        true, false).setDefaultValue("~");
        this.addOption("y", CommandOption.CommandOptionType.Y,
                        true, false).setDefaultValue("~");
        this.addOption("z", CommandOption.CommandOptionType.Z,
                        true, false).setDefaultValue("~");
        this.addOption("r", CommandOption.CommandOptionType.CHOICE,
                        true, false).setChoices(
                List.of("~", "0", "90", "180", "270")
        ).setDefaultValue("~");
        this.addOption("w", CommandOption.CommandOptionType.WORLD,
                        true, false).setDefaultValue("~");
        this.addOption("id", CommandOption.CommandOptionType.INT,
                        true, false).setDefaultValue("-1");
        this.register();
    }


    @Override
    protected boolean execute(@NotNull CommandSender sender,
                              @NotNull Command command, @Nullable SubCommand subcommand,
                              @NotNull CommandArgumentsList args) {
        // The overworld is looked up by its namespaced key only to supply a fallback reference
        // location for senders that are not entities, such as the console.
        World overworld = this.plugin.getServer().getWorld(NamespacedKey.fromString("minecraft:overworld"));
        assert overworld != null;
        Location current = sender instanceof Entity entity ?
                entity.getLocation() :
                overworld.getSpawnLocation();

        // Coordinates and world are resolved against current, so the "~" defaults take the
        // sender's own position.
        double x = args.getArgument("x").parseCoordinateX(current);
        double y = args.getArgument("y").parseCoordinateY(current);
        double z = args.getArgument("z").parseCoordinateZ(current);
        String r = args.getArgument("r").parseChoice();
        World w = args.getArgument("w").parseWorld(current, this.plugin);
        long nid = args.getArgument("id").parseInteger();
        float rotation = 0.0f;

        // With "~" the reference yaw is snapped to a multiple of 90. Ranges are tested in order,
        // so a boundary such as 45 takes the earlier branch and gives 0. For example, yaw 100
        // gives 90, -100 gives 270 and -200 gives 180; a yaw that matches no range leaves rotation
        // at 0.
        if (r.equals("~")) {
            float yaw = current.getYaw();
            if ((yaw >= -45.0f && yaw <= 45.0f) || (yaw >= 315.0f && yaw <= 360.0f) ||
                    (yaw >= -359.0f && yaw <= -315.0f) || (yaw >= -45.0f && yaw <= 0.0f)) {
                rotation = 0.0f;        // South (+Z)
            } else if ((yaw >= 45.0f && yaw <= 135.0f) || (yaw >= -315.0f && yaw <= -225.0f)) {
                rotation = 90.0f;       // West  (-X)
            } else if ((yaw >= 135.0f && yaw <= 225.0f) || (yaw >= -225.0f && yaw <= -135.0f)) {
                rotation = 180.0f;      // North (-Z)
            } else if ((yaw >= 225.0f && yaw <= 315.0f) || (yaw >= -135.0f && yaw <= -45.0f)) {
                rotation = 270.0f;      // East  (+X)
            }
        } else {
            // The explicit choices are the same four facings, 0, 90, 180 and 270.
            rotation = Float.parseFloat(r);
        }

        // The world is checked before the ID, so a bad world is reported even when the ID is also
        // invalid.
        if (w == null) {
            PortalsConsole.sendMessage(sender,
                    text("Failed to locate world: ").color(GRAY)
                            .append(text(args.getArgument("w").parseAny()).color(RED)),
                    RED);
        } else if (nid <= 0 && args.getArgument("id").isSupplied()) {
            PortalsConsole.sendMessage(sender,
                    text("Portal ID ").color(GRAY)
                    .append(text(nid).color(RED))
                    .append(text(" is invalid").color(GRAY)),
                    RED);
        } else {
            // Returns before spawning, so an ID that is already taken never produces a second
            // portal with it.
            if (this.manager.getPortalWithID(nid) != null) {
                PortalsConsole.sendMessage(sender,
                        text("A portal already exists with ID: ")
                                .color(GRAY)
                                .append(text(nid).color(RED)),
                        RED);
                return true;
            }

            PortalStructure portal;
            // The snapped rotation becomes the location's yaw with pitch 0, and a null result from
            // spawnPortal is reported as a failure.
            if ((portal =
                    this.manager.spawnPortal(
                        sender, new Location(w, x, y, z, rotation, 0.0f), nid
            )) != null) {

                PortalsConsole.sendMessage(sender,
                        text("Created new portal ").color(WHITE)
                                .append(text(portal.getUniqueIdentifier()).color(LIGHT_PURPLE))
                );
            } else {
                PortalsConsole.sendMessage(
                        sender,
                        text("Failed to spawn the portal").color(GRAY),
                        RED
                );
            }
        }
        return true;
    }
}
