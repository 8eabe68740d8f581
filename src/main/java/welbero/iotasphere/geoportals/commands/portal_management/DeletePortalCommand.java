/*
 * Deletes portals held by the Portals manager: either a list of chosen IDs or, after a yes/no
 * prompt, all of them. The constructor registers an id option whose choices are rebuilt from the
 * current portal IDs and whose default is "all". execute either hands deleteAllConfirm to
 * ConfirmBooleanManager and shows clickable answers, or resolves every given ID to a portal first
 * and then removes them in order. Those IDs are sorted into removed and not-found lists, which
 * drive the reply. deleteAllConfirm does the bulk removal only when the answer it receives is
 * true.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.ConfirmBooleanManager;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeletePortalCommand extends CommandBase {

    /**
     * Holds the portals this command suggests, looks up and removes.
     */
    private final Portals manager;

    public DeletePortalCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);

        this.manager = manager;

        // The updater builds the choices from the manager's live portal list, so each suggestion
        // is a current unique identifier as a string; "all" is the default value, which execute
        // detects with isDefault rather than by comparing text.
        addOption("id", CommandOption.CommandOptionType.CHOICE, false, true)
            .setCommandOptionUpdater((opt, plug) ->
                this.manager.getPortals().stream().map(p -> String.valueOf(p.getUniqueIdentifier()))
                    .collect(Collectors.toCollection(HashSet::new))
            )
            .setDefaults(List.of("all"));

        register();
    }

    /**
     * Takes the prompt index, the answering sender and the answer; with a null sender nothing is
     * sent and no await is cleared. The count is read before the loop because removals shrink the
     * list it measures, so with 4 portals the reply reads "Deleted 4 portals".
     */
    private void deleteAllConfirm(int index, @Nullable CommandSender sender, boolean value) {
        // One answer per prompt, as the other prompts' callbacks do: a later click asks again.
        if (sender != null) ConfirmBooleanManager.removeAwait(sender, index);
        if (value) {
            int count = this.manager.getPortals().size();

            this.manager.getPortals().forEach(this.manager::removePortal);

            if (sender != null) {
                PortalsConsole.sendMessage(sender, Component.text("Deleted ").color(NamedTextColor.WHITE)
                        .append(Component.text(count).color(NamedTextColor.LIGHT_PURPLE))
                        .append(Component.text(" portals").color(NamedTextColor.WHITE)));
            }
        } else {
            // A false answer removes nothing and only tells the sender it was cancelled.
            if (sender != null)
                PortalsConsole.sendMessage(sender, Component.text("Deletion cancelled").color(NamedTextColor.GRAY), NamedTextColor.RED);
        }
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand,
                              @NotNull CommandArgumentsList args) {
        // The default "all" in first position selects the delete-all path, and it must stand
        // alone: "all 3" removes nothing and reports 3 as the unexpected argument.
        if (args.getVariadicArgument("id", 0).isDefault()) {
            if (args.getVariadicArgument("id").size() == 1) {
                // Deleting every portal needs an explicit yes/no from the sender
                ConfirmBooleanManager.awaitConfirm(sender, this::deleteAllConfirm, 120);

                // Yes and No each run /set_confirm_boolean with their own answer and the same 120
                // that was passed to awaitConfirm above.
                PortalsConsole.sendMessage(sender, Component.text("Deleted All Portals? ").color(NamedTextColor.GRAY)
                        .append(Component.text("Yes").decorate(TextDecoration.BOLD).color(NamedTextColor.GREEN)
                                .clickEvent(ClickEvent.runCommand("/set_confirm_boolean true 120"))
                                .hoverEvent(HoverEvent.showText(Component.text("Remove Portal").color(NamedTextColor.GRAY)))
                        )
                        .append(Component.text(" | ").color(NamedTextColor.WHITE).decoration(TextDecoration.BOLD, false))
                        .append(Component.text("No").decorate(TextDecoration.BOLD).color(NamedTextColor.RED)
                                .clickEvent(ClickEvent.runCommand("/set_confirm_boolean false 120"))
                                .hoverEvent(HoverEvent.showText(Component.text("Keep Portal").color(NamedTextColor.GRAY)))
                        ), NamedTextColor.RED);
            } else {
                PortalsConsole.sendMessage(sender, Component.text("Unexpected argument ").color(NamedTextColor.GRAY)
                    .append(Component.text(args.getVariadicArgument("id", 1).parseAny()).color(NamedTextColor.RED))
                );
            }
        } else {
            // Each chosen value goes through Long.parseLong, which throws NumberFormatException
            // for text that is not a decimal long; the order and any repeats from the command line
            // are kept.
            var ids = args.getVariadicArgument("id").stream()
                .map(arg -> Long.parseLong(arg.parseChoice()))
                .collect(Collectors.toCollection(ArrayList::new));
            var removed = new ArrayList<Long>();
            var nulled = new ArrayList<Long>();

            // Every ID is looked up before any portal is removed, since a removal can renumber the
            // portals above it; a repeated ID finds its portal taken already.
            var portals = new HashMap<Long, PortalStructure>();
            ids.forEach(id -> portals.put(id, this.manager.getPortalWithID(id)));

            // Each entry is taken out of the map when it is used, so only the first occurrence of
            // an ID can find its portal. With ids 4, 4 and portal 4 present, the first 4 goes to
            // removed and the second to nulled, and the reply lists 4 under both "Deleted" and "No
            // portals".
            for (Long id : ids) {
                PortalStructure portal = portals.remove(id);
                if (portal == null) {
                    nulled.add(id);
                } else {
                    this.manager.removePortal(portal);
                    removed.add(id);
                }
            }

            // A single ID gets a one-line reply; two or more IDs fall through to the grouped lists
            // below, and each list is sent only when it is non-empty.
            if (ids.size() == 1 && removed.size() == 1) {
                PortalsConsole.sendMessage(sender, Component.text("Deleted portal with ID: ").color(NamedTextColor.WHITE)
                    .append(Component.text(removed.get(0)).color(NamedTextColor.LIGHT_PURPLE)));
            } else if (ids.size() == 1 && nulled.size() == 1) {
                PortalsConsole.sendMessage(sender, Component.text("No portal found with ID: ").color(NamedTextColor.GRAY)
                    .append(Component.text(ids.get(0)).color(NamedTextColor.RED))
                    , NamedTextColor.RED);
            } else if (ids.size() == 1) {
                PortalsConsole.sendMessage(sender, Component.text("Failed to remove portal with ID: ").color(NamedTextColor.GRAY)
                    .append(Component.text(ids.get(0)).color(NamedTextColor.LIGHT_PURPLE)));
            } else {
                var noremoved = ids.stream().filter(id -> !(removed.contains(id) || nulled.contains(id)))
                    .collect(Collectors.toCollection(ArrayList::new));

                // Every entry but the last is followed by ", " and the last is appended on its
                // own, so removed 2, 5, 7 reads "Deleted portals with IDs: 2, 5, 7"; the size
                // check keeps get(size - 1) in range.
                if (removed.size() > 0) {
                    Component success = Component.text("Deleted portals with IDs: ").color(NamedTextColor.WHITE);

                    for (int i = 0; i < removed.size() - 1; ++i) {
                        success = success.append(Component.text(removed.get(i)).color(NamedTextColor.LIGHT_PURPLE))
                            .append(Component.text(", "));
                    }

                    PortalsConsole.sendMessage(sender, success.append(Component.text(removed.get(removed.size() - 1)).color(NamedTextColor.LIGHT_PURPLE)));
                }

                if (noremoved.size() > 0) {
                    Component failed = Component.text("Failed to delete portals with IDs: ").color(NamedTextColor.GRAY);

                    for (int i = 0; i < noremoved.size() - 1; ++i) {
                        failed = failed.append(Component.text(noremoved.get(i)).color(NamedTextColor.RED))
                            .append(Component.text(", "));
                    }

                    PortalsConsole.sendMessage(sender, failed.append(Component.text(noremoved.get(noremoved.size() - 1)).color(NamedTextColor.RED)));
                }

                // IDs that found no portal, including repeats of an ID already removed, are listed
                // the same way in red.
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

        // Returns true on every path; each outcome is reported through the messages above.
        return true;
    }
}
