/*
 * Changes a portal's numeric ID from one value to another while refusing to create a duplicate.
 * The `target` option offers the current portal IDs as strings, built fresh from the manager. The
 * `newid` option takes an integer. `execute` converts the chosen target back to a long and looks
 * the portal up. It then takes one of three paths: report a missing portal, report that the new ID
 * is already taken, or call `setUniqueIdentifier` and confirm. In every case it returns `true`, so
 * each outcome is reported to the sender only through the message.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import java.util.HashSet;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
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

public class SetPortalIdCommand extends CommandBase {

    public SetPortalIdCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);

        this.manager = manager;

        this.addOption(
            "target",
            CommandOption.CommandOptionType.CHOICE,
            false,
            false
            )
        .setCommandOptionUpdater((opt, plug) -> {
            // The suggestions are the string form of each portal's ID. Collecting them into a
            // `HashSet` drops duplicate IDs and gives no ordering.
            return manager.getPortals().stream().map(p -> String.valueOf(p.getUniqueIdentifier())).collect(Collectors.toCollection(HashSet<String>::new));
        });

        this.addOption(
            "newid",
            CommandOption.CommandOptionType.INT,
            false,
            false
            );
        
        this.register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {

        CommandArgument target = args.getArgument("target");
        CommandArgument newid = args.getArgument("newid");

        // This reverses the `String.valueOf` conversion used for the suggestions, turning the
        // chosen text back into the long key used by `getPortalWithID`.
        long tid = Long.parseLong(target.parseChoice());
        long nid = newid.parseInteger();

        // A null result means no portal has this ID; that case is handled first, so later branches
        // can use `portal` without a check.
        PortalStructure portal = this.manager.getPortalWithID(tid);

        if (portal == null) {

            PortalsConsole.sendMessage(
                sender,
                Component.text("No portal found with ID: ").color(NamedTextColor.GRAY)
                    .append(Component.text(tid).color(NamedTextColor.RED)),
                    NamedTextColor.RED
                );

        } else if (this.manager.getPortalWithID(nid) == null) {

            // This line is reached only when no portal holds `nid`. For example, with portals 3
            // and 7, moving 3 to 9 succeeds, while moving 3 to 7 reports a collision. Moving 3 to
            // 3 also reports a collision, because the lookup finds the target portal itself.
            portal.setUniqueIdentifier(nid);

            PortalsConsole.sendMessage(
                sender,
                Component.text("Changed portal with ID ").color(NamedTextColor.WHITE)
                    .append(Component.text(tid).color(NamedTextColor.LIGHT_PURPLE))
                    .append(Component.text(" to ID ").color(NamedTextColor.WHITE))
                    .append(Component.text(nid).color(NamedTextColor.LIGHT_PURPLE))
                );

        } else {

            PortalsConsole.sendMessage(
                sender,
                Component.text("A portal already exists with ID: ").color(NamedTextColor.GRAY)
                .append(Component.text(nid).color(NamedTextColor.RED)),
                NamedTextColor.RED
                );

        }

        // `true` is returned whether or not the ID changed.
        return true;
    }


    /**
     * The manager serves both the suggestion list and the lookups, so both always reflect the
     * current set of portals.
     */
    private final Portals manager;
}
