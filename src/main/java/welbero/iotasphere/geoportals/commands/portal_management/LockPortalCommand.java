/*
 * Locks portals, either every portal at once or a list of chosen IDs. The id option suggests the
 * IDs of portals whose state is not 5 and defaults to "all". For explicit IDs, each one is looked
 * up and locked in turn. It is then sorted as locked, not found, or neither when lock returns
 * false. Successes are broadcast to the whole server, while failures and missing IDs go only to
 * the sender.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LockPortalCommand extends CommandBase {

    private final Portals manager;

    public LockPortalCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);

        this.manager = manager;

        // The state filter affects only the suggestions; the "all" path below calls lock on every
        // portal whatever its state.
        addOption("id", CommandOption.CommandOptionType.CHOICE, false, true)
            .setCommandOptionUpdater((opt, plug) ->
                this.manager.getPortals().stream().filter(p -> p.getState() != 5)
                    .map(p -> String.valueOf(p.getUniqueIdentifier()))
                    .collect(Collectors.toCollection(HashSet::new))
            )
            .setDefaults(List.of("all"));

        register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand,
                              @NotNull CommandArgumentsList args) {
        // As in deletion, "all" must stand alone: a second value is echoed back as unexpected and
        // nothing is locked.
        if (args.getVariadicArgument("id", 0).isDefault()) {
            if (args.getVariadicArgument("id").size() == 1) {
                // lock runs inside the filter, and only the portals whose lock returns true are
                // counted: with 5 portals of which 3 lock, the reply is "Locked 3 portals". Unlike
                // the per-ID successes, this count goes only to the sender and is not broadcast.
                long success = this.manager.getPortals().stream().filter(PortalStructure::lock).count();
                PortalsConsole.sendMessage(sender, Component.text("Locked ").color(NamedTextColor.WHITE)
                    .append(Component.text(success).color(NamedTextColor.LIGHT_PURPLE))
                    .append(Component.text(" portals").color(NamedTextColor.WHITE)));
            } else {
                PortalsConsole.sendMessage(sender, Component.text("Unexpected argument ").color(NamedTextColor.GRAY)
                    .append(Component.text(args.getVariadicArgument("id", 1).parseAny()).color(NamedTextColor.RED))
                );
            }
        } else {
            var ids = args.getVariadicArgument("id").stream()
                .map(arg -> Long.parseLong(arg.parseChoice()))
                .collect(Collectors.toCollection(ArrayList::new));
            var locked = new ArrayList<Long>();
            var nulled = new ArrayList<Long>();

            // Lookups happen inside the loop because locking removes nothing; a repeated ID calls
            // lock on the same portal again and is recorded by that call's result.
            for (Long id : ids) {
                PortalStructure portal = this.manager.getPortalWithID(id);

                if (portal == null) {
                    nulled.add(id);
                } else if (portal.lock()) {
                    locked.add(id);
                }
            }

            // With one ID, a portal that exists but whose lock returns false lands in neither list
            // and reaches the third branch.
            if (ids.size() == 1 && locked.size() == 1) {
                PortalsConsole.broadcastMessage(plugin.getServer(), Component.text("Locked portal with ID: ").color(NamedTextColor.WHITE)
                    .append(Component.text(locked.get(0)).color(NamedTextColor.LIGHT_PURPLE)));
            } else if (ids.size() == 1 && nulled.size() == 1) {
                PortalsConsole.sendMessage(sender, Component.text("No portal found with ID: ").color(NamedTextColor.GRAY)
                        .append(Component.text(ids.get(0)).color(NamedTextColor.RED))
                    , NamedTextColor.RED);
            } else if (ids.size() == 1) {
                PortalsConsole.sendMessage(sender, Component.text("Failed to lock portal with ID: ").color(NamedTextColor.GRAY)
                    .append(Component.text(ids.get(0)).color(NamedTextColor.LIGHT_PURPLE)));
            } else {
                // nolocked holds the IDs whose portal exists but whose lock returned false. For
                // ids 1, 2, 9 where 1 locks, 2 refuses and 9 is missing, the server sees "Locked
                // portals with IDs: 1". The sender sees "Failed to lock portals with IDs: 2" and
                // "No portals with IDs: 9".
                var nolocked = ids.stream().filter(id -> !(locked.contains(id) || nulled.contains(id)))
                    .collect(Collectors.toCollection(ArrayList::new));

                if (locked.size() > 0) {
                    Component success = Component.text("Locked portals with IDs: ").color(NamedTextColor.WHITE);

                    // A comma follows every entry but the last, which is appended after the loop;
                    // the size check keeps that index valid.
                    for (int i = 0; i < locked.size() - 1; ++i) {
                        success = success.append(Component.text(locked.get(i)).color(NamedTextColor.LIGHT_PURPLE))
                            .append(Component.text(", "));
                    }

                    PortalsConsole.broadcastMessage(plugin.getServer(), success.append(Component.text(locked.get(locked.size() - 1)).color(NamedTextColor.LIGHT_PURPLE)));
                }

                if (nolocked.size() > 0) {
                    Component failed = Component.text("Failed to lock portals with IDs: ").color(NamedTextColor.GRAY);

                    for (int i = 0; i < nolocked.size() - 1; ++i) {
                        failed = failed.append(Component.text(nolocked.get(i)).color(NamedTextColor.RED))
                            .append(Component.text(", "));
                    }

                    PortalsConsole.sendMessage(sender, failed.append(Component.text(nolocked.get(nolocked.size() - 1)).color(NamedTextColor.RED)));
                }

                if (nulled.size() > 0) {
                    Component voided = Component.text("No portals with IDs: ").color(NamedTextColor.GRAY);

                    for (int i = 0; i < nulled.size() - 1; ++i) {
                        voided = voided.append(Component.text(nulled.get(i)).color(NamedTextColor.RED))
                            .append(Component.text(", "));
                    }

                    PortalsConsole.sendMessage(sender, voided.append(Component.text(nulled.get(nulled.size() - 1)).color(NamedTextColor.RED)));
                }
            }
        }

        // Returns true on every path, including the failure and not-found replies.
        return true;
    }
}
