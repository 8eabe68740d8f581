/*
 * Connects one portal to another, chosen by ID. The src and dst choice options offer only portals
 * whose state is between 0 and 3 inclusive, recomputed from the manager's list. execute resolves
 * both IDs and reports the first one that has no portal. Otherwise it calls connect on the source
 * with the destination, passing the sender as a Player when it is one and null otherwise. The
 * boolean that connect returns picks the success or the failure reply.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import java.util.HashSet;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DialPortalCommand extends CommandBase {

    /**
     * Supplies both the suggestion lists and the ID lookups.
     */
    private final Portals manager;

    public DialPortalCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);

        this.manager = manager;

        // The state filter only shapes the suggestions; execute makes no state check of its own
        // and relies on the result of connect.
        addOption("src", CommandOption.CommandOptionType.CHOICE, false, false)
            .setCommandOptionUpdater((opt, plug) ->
                this.manager.getPortals().stream().filter(p -> p.getState() >= 0 && p.getState() <= 3).map(p -> String.valueOf(p.getUniqueIdentifier()))
                    .collect(Collectors.toCollection(HashSet::new))
            );
        addOption("dst", CommandOption.CommandOptionType.CHOICE, false, false)
            .setCommandOptionUpdater((opt, plug) ->
                this.manager.getPortals().stream().filter(p -> p.getState() >= 0 && p.getState() <= 3).map(p -> String.valueOf(p.getUniqueIdentifier()))
                    .collect(Collectors.toCollection(HashSet::new))
            );

        register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand,
                              @NotNull CommandArgumentsList args) {
        // Both IDs are parsed and looked up before any check, so when source and destination are
        // both missing only the source is reported.
        long sid = Long.parseLong(args.getArgument("src").parseChoice());
        long did = Long.parseLong(args.getArgument("dst").parseChoice());
        PortalStructure src = this.manager.getPortalWithID(sid);
        PortalStructure dst = this.manager.getPortalWithID(did);

        if (src == null) {
            PortalsConsole.sendMessage(sender, Component.text("No source portal found with ID: ").color(NamedTextColor.GRAY)
                .append(Component.text(sid).color(NamedTextColor.RED)), NamedTextColor.RED);
        } else if (dst == null) {
            PortalsConsole.sendMessage(sender, Component.text("No destination portal found with ID: ").color(NamedTextColor.GRAY)
                .append(Component.text(did).color(NamedTextColor.RED)), NamedTextColor.RED);
        } else if (src.connect(dst, sender instanceof Player ? (Player) sender : null)) {
            PortalsConsole.sendMessage(sender, Component.text("Connected portal with ID ").color(NamedTextColor.WHITE).append(
                    Component.text(sid).color(NamedTextColor.LIGHT_PURPLE))
                .append(Component.text(" to portal with ID ").color(NamedTextColor.WHITE)).append(Component.text(did).color(NamedTextColor.LIGHT_PURPLE))
            );
        } else {
            PortalsConsole.sendMessage(sender, Component.text("Failed to connect portal with ID ").color(NamedTextColor.GRAY).append(
                    Component.text(sid).color(NamedTextColor.RED))
                    .append(Component.text(" to portal with ID ").color(NamedTextColor.GRAY)).append(Component.text(did).color(NamedTextColor.RED)
                ));
        }

        return true;
    }
}
